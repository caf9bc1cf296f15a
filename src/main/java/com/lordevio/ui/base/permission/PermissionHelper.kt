/*
 * Queues permission requests from a fragment and handles them one at a time. attach must run
 * first, because every path returns early while activity is null. Each new request is appended to
 * pendingRequests and passed to requestPermission. That marks it as currentRequest and later
 * proceeds, shows a rationale or asks the system. Results come back through
 * onRequestPermissionsResult. Finishing a request runs its action, and then updateQueue proceeds
 * any others already granted and asks the next ungranted one.
 */
package com.lordevio.ui.base.permission

import android.app.Activity
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import app.log.CrashLogger
import photo.and.video.collage.R

class PermissionHelper : ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * An ordered queue; entries leave when finished, when cancelled from the dialog, or when
     * updateQueue finds them already granted.
     */
    private val pendingRequests = mutableListOf<PermissionRequest>()
    private var fragment: Fragment? = null
    private var activity: Activity? = null
    private var permissionView: PermissionDialog? = null
    private var currentRequest: PermissionRequest? = null

    fun requestCancelable(type: PermissionType, action: () -> Unit) {
        PermissionRequest(type, action, isClosable = true)
                .also(pendingRequests::add)
                .also(::requestPermission)
    }

    fun requestNecessary(type: PermissionType, action: () -> Unit) {
        PermissionRequest(type, action, isClosable = false)
                .also(pendingRequests::add)
                .also(::requestPermission)
    }

    fun attach(fragment: Fragment, view: View) {
        this.fragment = fragment
        // The dialog is found by id inside the given view; when it is absent, permissionView stays
        // null and requestPermission has nothing to post through.
        this.permissionView = view.findViewById<View>(R.id.permissionView) as PermissionDialog?
        this.activity = fragment.requireActivity()
    }

    fun checkPendingGranted() {
        activity?.also { activity ->
            currentRequest?.takeIf { it.hasPermissions(activity) }?.also { finishRequest(it) }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val request = currentRequest ?: return
        val activity = activity ?: return
        // Grant state is read again from the system rather than from grantResults, so a request
        // counts only when all of its permissions hold. A grant with a request code other than the
        // current request's is ignored.
        if (permissions.areGranted(activity)) {
            CrashLogger.logMessage("result 1: Permission is now granted")
            if (requestCode == request.requestCode)
                finishRequest(request)
        } else {
            CrashLogger.logMessage("result2 : Permission is not granted by user")
            CrashLogger.logMessage("Now further we check if used denied permanently or not")
            // After a denial, a request that should show a rationale gets the rationale dialog;
            // otherwise the dialog offers the app settings screen.
            if (request.hasRationale(activity)) {
                CrashLogger.logMessage("result 4: User has denied permission but not permanently")
                showRationale(request)
            } else {
                CrashLogger.logMessage("result 5: Permission denied permanently. You can open Permission setting's page from here now.")
                showSettingsPrompt(request)
            }
        }
    }

    /**
     * After this, requests return early until attach runs again, and the dropped current request is
     * not finished later.
     */
    fun reset() {
        permissionView = null
        pendingRequests.clear()
        currentRequest = null
        activity = null
    }

    /**
     * filterUngranted runs proceed for requests already granted, which then leave the queue. The
     * first ungranted request is then asked, unless it is already current. With none left, the
     * dialog hides.
     */
    private fun updateQueue() {
        activity?.also { activity ->
            pendingRequests.filterUngranted(activity)
                    .also { pendingRequests.retainAll(it) }
                    .firstOrNull()
                    .also { request ->
                        when {
                            request == null -> hideDialog()
                            currentRequest != request -> requestPermission(request)
                            else -> Unit
                        }
                    }

        }
    }

    private fun hideDialog() {
        // The listener is cleared before dismiss so that hiding the dialog does not call back into
        // it.
        permissionView?.setDismissListener(null)
        permissionView?.dismiss()
    }

    private fun removeRequest(request: PermissionRequest) {
        // Drops a cancelled request without running its action; updateQueue then asks the next one
        // or hides the dialog.
        pendingRequests.remove(request)
        updateQueue()
    }

    private fun finishRequest(request: PermissionRequest) {
        // The request leaves the queue before its action runs, and currentRequest is cleared only
        // when it matches, so updateQueue treats the next head as new and asks for it.
        pendingRequests.remove(request)
        request.proceed()
        if (currentRequest == request) {
            currentRequest = null
        }
        updateQueue()
    }

    private fun requestFromFragment(request: PermissionRequest) {
        // The fragment's requestPermissions is used, so the result arrives at the fragment with
        // the type's request code that onRequestPermissionsResult compares.
        fragment?.requestPermissions(request.type.permissions, request.type.requestCode)
    }

    private fun showSettingsPrompt(request: PermissionRequest) {
        // Dismissing the prompt cancels the request, while opening settings leaves it current, so
        // checkPendingGranted can still finish it.
        permissionView?.showWithSettings(
                permissionRequest = request,
                onSettings = { activity?.also { it.openAppSettings() } },
                onDismiss = ::removeRequest)
    }

    private fun showRationale(request: PermissionRequest) {
        permissionView?.showRequest(
                permissionRequest = request,
                onPositive = { activity?.also { requestFromFragment(request) } },
                onNegative = ::removeRequest)
    }

    private fun requestPermission(request: PermissionRequest) {
        val activity = activity ?: return
        currentRequest = request
        (permissionView as View?)?.post {
            when {
                // Checked in order: an already granted request proceeds at once, a needed
                // rationale shows the dialog first, and otherwise the system is asked directly.
                request.hasPermissions(activity) -> {
                    CrashLogger.logMessage("request 1: Request is granted")
                    finishRequest(request)
                }
                request.hasRationale(activity) -> {
                    CrashLogger.logMessage("request 2: Request need to show rationale")
                    showRationale(request)
                }
                else -> {
                    CrashLogger.logMessage("request 3: You can directly ask for the permission")
                    requestFromFragment(request)
                }
            }
        }
    }
}
