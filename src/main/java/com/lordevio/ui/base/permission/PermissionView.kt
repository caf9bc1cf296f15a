/*
 * Shows a permission prompt as a panel inside the screen. showRequest and showWithSettings both go
 * through show(), which fills the texts from the request's type, wires the action button, and
 * stores the request with its close callback as the dismiss listener. dismiss() hides the panel
 * and calls that listener for the shown request; when nothing is shown, it calls nothing.
 */
package com.lordevio.ui.base.permission

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The in-screen permission panel that PermissionHelper finds under R.id.permissionView: a title,
 * the rationale, one action button, and a close button for requests that may be declined.
 * Hidden until a request needs it.
 */
class PermissionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), PermissionDialog {

    private val titleView = TextView(context)
    private val messageView = TextView(context)
    private val actionButton = Button(context)
    private val closeButton = Button(context)
    private var request: PermissionRequest? = null
    private var dismissListener: ((PermissionRequest) -> Unit)? = null

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // A light panel over any screen background, so the dark default text stays readable.
        setBackgroundColor(Color.WHITE)
        val padding = (16 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        // Being clickable, the panel consumes touches, so they don't fall through to views beneath
        // it.
        isClickable = true
        titleView.gravity = Gravity.CENTER
        messageView.gravity = Gravity.CENTER
        closeButton.setText(android.R.string.cancel)
        addView(titleView)
        addView(messageView)
        addView(actionButton)
        addView(closeButton)
        visibility = GONE
    }

    override fun showRequest(
        permissionRequest: PermissionRequest,
        onPositive: (PermissionRequest) -> Unit,
        onNegative: (PermissionRequest) -> Unit
    ) {
        // Wraps the positive callback to take no argument, so show() handles both entry points
        // with one action type.
        show(permissionRequest, permissionRequest.type.buttonRes, { onPositive(permissionRequest) }, onNegative)
    }

    override fun showWithSettings(
        permissionRequest: PermissionRequest,
        onSettings: () -> Unit,
        onDismiss: (PermissionRequest) -> Unit
    ) {
        show(permissionRequest, permissionRequest.type.settingsButtonRes, onSettings, onDismiss)
    }

    override fun dismiss() {
        // The request is cleared before the listener runs. A dismiss triggered again from inside
        // the listener then finds nothing and does not call it a second time.
        val shown = request
        request = null
        visibility = GONE
        if (shown != null) dismissListener?.invoke(shown)
    }

    override fun setDismissListener(listener: ((PermissionRequest) -> Unit)?) {
        dismissListener = listener
    }

    private fun show(
        permissionRequest: PermissionRequest,
        buttonRes: Int,
        onAction: () -> Unit,
        onClose: (PermissionRequest) -> Unit
    ) {
        request = permissionRequest
        // Any listener set earlier through setDismissListener is replaced here by this request's
        // close callback.
        dismissListener = onClose
        titleView.setText(permissionRequest.type.titleRes)
        messageView.setText(permissionRequest.type.rationaleRes)
        actionButton.setText(buttonRes)
        // The action button does not hide the panel; the callback or a later dismiss() has to do
        // that.
        actionButton.setOnClickListener { onAction() }
        // A necessary request can only be granted, never closed.
        closeButton.visibility = if (permissionRequest.isClosable) VISIBLE else GONE
        closeButton.setOnClickListener { dismiss() }
        visibility = VISIBLE
    }
}
