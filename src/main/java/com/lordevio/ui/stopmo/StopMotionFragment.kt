/*
 * Drives a stop-motion capture screen that builds one capture session per fragment, gates the
 * camera controls behind the camera permission, and records frames into that session. Controls
 * start dimmed in onViewReady and come alive in setupControls once permission is granted; in
 * stop-motion mode a privacy dialog comes first, and onAccepted or its callback asks for the
 * permission. onStart and onStop restart and release the camera and the record listener. When an
 * automatic recording ends, startFrameCapture feeds each captured bitmap into the thumbnails, the
 * scene and the frame counter. The Next button and the toolbar actions only work with at least two
 * frames.
 */
package com.lordevio.ui.stopmo

import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.LinearLayout
import app.view.ext.setVisible
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lordevio.ui.App
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.annotation.BackButton
import com.lordevio.ui.base.annotation.LayoutRes
import com.lordevio.ui.base.permission.PermissionType
import com.lordevio.ui.base.permission.areGranted
import com.lordevio.ui.base.permission.requestNecessaryPermission
import com.lordevio.ui.dialog.privacy.PrivacyDialog
import com.lordevio.ui.main.MainBaseFragment
import com.lordevio.ui.stopmo.widget.record.RecordListener
import com.lordevio.ui.stopmo.widget.record.RecordRepeatButton
import com.google.android.material.button.MaterialButton
import kotlinx.android.synthetic.main.v2_fragment_stop_motion.*
import kotlinx.android.synthetic.main.v2_widget_record.view.recordAuto as wrapperRecordAuto
import photo.and.video.collage.R
import app.util.dimView
import app.util.exifOrientation
import app.util.intoCallback
import app.util.isVisible
import app.util.setGone
import app.util.setInvisible
import app.util.setVisible
import app.util.undimView
import com.lordevio.core.mode.SwitchMapSession
import com.lordevio.core.mode.SwitchMode
import app.log.CollageConfig
import app.log.PhotoRotateTransformation

@BackButton
@LayoutRes(layout = R.layout.v2_fragment_stop_motion)
class StopMotionFragment : MainBaseFragment(),
    RecordListener,
    PrivacyDialog.AcceptListener {

    /**
     * Built when the fragment is constructed: run calls prepare() on SwitchMode.Stop and returns
     * the session made by createSession().
     */
    private val session: SwitchMapSession =
        SwitchMode.Stop.run {
            prepare()
            createSession()
        }

    // The auto-record button lives inside the shutter wrapper.
    private val recordAuto: RecordRepeatButton get() = wrapperRecord.wrapperRecordAuto

    // Frames counted while the automatic recording is running
    private var shotCount: Int = 0

    /**
     * The session is refreshed before count() is read, so frames written since the last call are
     * included. For example, a count of 1 hides the toolbar actions and a count of 2 shows them.
     */
    private fun updateCounter() {
        session.refresh()
        counter.text = session.count().toString()
        toolbar
            ?.findViewById<LinearLayout>(R.id.actions)
            ?.setVisible(session.count() >= 2)
    }

    /**
     * Only reached from the permission callbacks. It reverses the dimming done in onViewReady,
     * starts the camera, and attaches the record listener as the last step.
     */
    private fun setupControls() {
        switchCamera.undimView()
        flash.undimView()
        intervals.setVisible()
        wrapperRecord.undimView()
        camera.start()

        setupIntervalPicker()

        switchCamera.setOnClickListener(camera.clickAction(flash, switchCamera))
        flash.setOnCheckedChangeListener(camera.checkedAction())
        gallery.setOnClickListener {
            router?.runAfterPrivacy { router?.onProjectCreated(project!!) }
        }
        if (CollageConfig.isStopMotionMode()) router?.showRateDialog()

        toolbar
            .findViewById<MaterialButton>(R.id.actionNext)
            .setOnClickListener {
                // This uses the same two-frame threshold as the actions visibility in
                // updateCounter, so the Next button does nothing until a second frame exists.
                if (session.count() >= 2)
                    router?.runAfterPrivacy { router?.onFragmentResult(this) }
            }

        updateCounter()
        camera.bindControls(flash, switchCamera)
        recordAuto.recordListener = this
    }

    private fun setupIntervalPicker() {
        intervals.setValueListener { value ->
            // An interval of 1 means manual shooting, so the auto-record button is hidden
            if (value == 1f) {
                recordAuto.setGone()
            } else {
                recordAuto.setVisible()
                recordAuto.setInterval(value)
            }
        }
        // Once the picker has been laid out, it is moved smoothly to 2 instead of 1, the manual
        // value.
        intervals.setLayoutCallback {
            intervals.setValueSmooth(2f)
        }
    }

    /**
     * The preview is rotated by its EXIF orientation before it is decoded. When the session has no
     * preview file, the thumbnails are cleared instead.
     */
    private fun loadGalleryThumbnail() {
        val preview = session.previewFile()
        if (preview != null) {
            val options = RequestOptions()
                .transform(PhotoRotateTransformation(preview.exifOrientation()))
            Glide.with(requireContext())
                .asBitmap()
                .load(preview)
                .apply(options)
                .intoCallback {
                    showGalleryImage(it)
                }
        } else {
            showGalleryImage(null)
        }
    }

    private fun showGalleryImage(bitmap: Bitmap?) {
        if (bitmap == null) {
            // With no preview, the overlay and both images are cleared. The gallery button is also
            // hidden unless isRunningTest is true.
            galleryDarker?.setGone()
            gallery?.setImageResource(0)
            if (!CollageConfig.isRunningTest)
                gallery?.setGone()

            previousImage?.setImageResource(0)
        } else {

            galleryDarker?.setVisible()
            gallery?.setVisible()
            gallery?.setImageBitmap(bitmap)
            previousImage?.setImageBitmap(bitmap)
        }
    }


    /**
     * The camera pushes frames into the session's frame source. Each asynchronous bitmap
     * subscription is registered through addDisposable, and its errors are only printed.
     */
    private fun startFrameCapture() {
        camera
            .subscribe(
                session.frameSource().load()
            ) { bitmapAsync ->
                bitmapAsync
                    .subscribe({
                        showGalleryImage(it)
                        cameraScene?.setFrame(it)
                        // The picker is hidden only while a recording runs, so here the count
                        // comes from the session. During a recording the local shotCount grows
                        // instead; for example, starting from 5 saved frames, three captures show
                        // 8.
                        if (intervals.isVisible()) {
                            updateCounter()
                            counter?.text = session.count().toString()
                        } else {
                            shotCount++
                            counter?.text = shotCount.toString()
                        }
                    }, {
                        it.printStackTrace()
                    })
                    .let { addDisposable(it) }
            }
    }

    /**
     * While recording, the actions and the picker are hidden, and shotCount is seeded from the
     * session so the live count continues from the saved frames.
     */
    override fun onRecordStarted() {
        toolbar.findViewById<LinearLayout>(R.id.actions).visibility = View.GONE
        shotCount = session.count()
        intervals.setInvisible()
    }

    /**
     * After a recording, the counter is taken from the session again and the picker comes back.
     */
    override fun onRecordStopped() {
        updateCounter()
        intervals.setVisible()

    }

    override fun onRecordProgress() {}

    override fun onRecordThreshold() {}

    /**
     * Frame capture is wired only once a recording ends, not when it starts.
     */
    override fun onRecordEnded() = startFrameCapture()

    override fun shouldShowBackButton(): Boolean {
        if (CollageConfig.isStopMotionMode()) return false
        return super.shouldShowBackButton()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        App.appComponent.initStart()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The counter is updated once the menu exists, so the toolbar actions visibility is
        // applied after the menu is set up.
        updateCounter()
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        Tracker.openScreen(this@StopMotionFragment)

        // Controls stay dimmed until the camera permission is granted
        switchCamera.dimView()
        flash.dimView()
        intervals.setInvisible()
        wrapperRecord.dimView()

        // In stop-motion mode the privacy dialog runs first, and the permission request follows
        // from its callback.
        if (CollageConfig.isStopMotionMode())
            router?.showPrivacy(this) {
                requestNecessaryPermission(PermissionType.Camera) { setupControls() }
            }
        else
            requestNecessaryPermission(PermissionType.Camera) { setupControls() }

    }

    override fun onResume() {
        super.onResume()
        updateCounter()
        // Frames may have changed while the fragment was away, so the counter and the thumbnail
        // are reloaded on every resume.
        loadGalleryThumbnail()
    }

    override fun onStart() {
        super.onStart()
        // What onStop released comes back once the camera may be used; before the permission,
        // setupControls starts them.
        if (PermissionType.Camera.permissions.areGranted(requireContext())) {
            camera.start()
            recordAuto.recordListener = this
        }
    }

    override fun onStop() {
        // The camera is released and the listener detached before super.onStop, and onStart
        // restores both only if the permission is still granted.
        camera.release()
        recordAuto.recordListener = null
        super.onStop()
    }

    override fun onAccepted() {
        requestNecessaryPermission(PermissionType.Camera) { setupControls() }
    }
}
