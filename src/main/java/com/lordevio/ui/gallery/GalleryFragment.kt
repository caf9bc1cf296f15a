/*
 * Shows a grid of videos and hands the chosen or newly recorded videos back to the router. Setup
 * waits until storage permission is granted, then branches on the project's action. Merge uses a
 * checkbox SelectionManager kept in step with a bottom chooser list, and its done button sends
 * every selected URI. Other actions open a single tapped video. A camera recording's target path
 * is kept in instance state until the capture result arrives, and the grid's scroll position is
 * saved in onSaveState and restored after the gallery is set up.
 */
package com.lordevio.ui.gallery

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import app.log.CollageConfig
import app.util.ActivityIntents
import app.util.FileUtils
import app.util.VideoMetadata
import com.lordevio.ui.App
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.annotation.BackButton
import com.lordevio.ui.base.annotation.LayoutRes
import com.lordevio.ui.base.permission.PermissionType
import com.lordevio.ui.base.permission.requestCancelablePermission
import com.lordevio.ui.base.permission.requestNecessaryPermission
import com.lordevio.ui.base.util.dpToPxInt
import com.lordevio.ui.common.widget.toolbar.CircleActionButton
import com.lordevio.ui.gallery.adapter.SelectionManager
import com.lordevio.ui.gallery.model.MediaItem
import com.lordevio.ui.gallery.model.MediaType
import com.lordevio.ui.main.MainBaseFragment
import com.lordevio.ui.router.Action
import com.lordevio.v3.project.widget.GridSpacingDecoration
import kotlinx.android.synthetic.main.gallery_fragment.*
import photo.and.video.collage.R
import java.io.File

@BackButton
@LayoutRes(layout = R.layout.gallery_fragment)
class GalleryFragment : MainBaseFragment() {

    /**
     * Set only in Merge mode, so onCameraResult can add a recording to it only there.
     */
    private var selectionManager: SelectionManager<MediaItem>? = null
    /**
     * Target path for the camera capture. It is written to the instance state bundle so it is
     * still known if the fragment is recreated before the result arrives, and it is cleared once
     * the result is handled.
     */
    private var cameraResultPath: String? = null

    private fun setupGallery(action: Action, savedInstanceState: Bundle?) {
        when (action) {
            Action.Merge -> {
                val sm = SelectionManager<MediaItem>(SelectionManager.SelectMode.CheckBox)
                selectionManager = sm

                // Listeners on the chooser's views are attached inside preparingAction, and the
                // adapter is filled inside whenInflated, so this code never reaches those views
                // directly.
                bottomChoose.preparingAction = {
                    actionDone.setOnClickListener {
                        // Reads the selection when the button is tapped, so an empty selection
                        // sends nothing.
                        val list = sm.items
                        if (list.isNotEmpty())
                            openMediaItems(list)
                    }
                    chooseRecycler.chooseAdapter.onItemClickListener = {
                        sm.deselect(it)
                    }
                    chooseRecycler.chooseAdapter.setOnItemsChangedListener {
                        // Changes made in the chooser list are written back into the manager,
                        // keeping sm.items the list the done button sends.
                        sm.items = it
                    }
                }
                // On each selection change, zero items collapses the panel and one or more expands
                // it. The chooser then receives the whole current selection.
                sm.selectionListener = { _, _ ->
                    val count = sm.size
                    val selected = sm.items
                    if (count < 1) bottomChoose.collapse()
                    else bottomChoose.expand()

                    bottomChoose.whenInflated {
                        chooseRecycler.chooseAdapter.submitItems(selected)
                    }
                }
                // In Merge mode a tap changes the selection through the manager instead of calling
                // onItemPicked.
                gallery?.setup(MediaType.Video, sm)
            }
            else ->
                gallery?.setOnItemClick(MediaType.Video, ::onItemPicked)
        }
        // Runs after the gallery is set up so the saved grid scroll position is applied; the key
        // matches the one written in onSaveState.
        savedInstanceState?.getParcelable<Parcelable>("state_scroll")?.let {
            gallery?.layoutManager?.onRestoreInstanceState(it)
        }
    }

    private fun setupViews(savedInstanceState: Bundle?) {
        // With a count of 3, the grid gets three columns with 2dp spacing both ways.
        val count = resources.getInteger(R.integer.grid_gallery_count)
        gallery.layoutManager = GridLayoutManager(context, count)
        gallery.addItemDecoration(GridSpacingDecoration(count, dpToPxInt(2), dpToPxInt(2)))
        toolbar.findViewById<CircleActionButton>(R.id.actionRecord).setOnClickListener { requestCamera() }

        // setupGallery runs only after storage permission is granted. project must be non-null by
        // then, or the !! throws.
        requestNecessaryPermission(PermissionType.Storage) {
            setupGallery(this.project!!.type, savedInstanceState)
        }
    }

    private fun openMediaItems(list: List<MediaItem>) {
        routeUris(list.map { it.uri })
    }

    private fun routeUris(list: List<Uri>) {
        router?.onFragmentResult(this, list)
    }

    private fun onItemPicked(item: MediaItem) {
        // Logs the pick with its duration before routing it.
        Tracker.getVideo(Tracker.Source.GALLERY, VideoMetadata.getDuration(App.getAppContext(), item.uri, 0L))
        openUri(item.uri)
    }

    private fun openUri(uri: Uri) {
        // The result reaches the router only inside the runAfterPrivacy callback.
        router?.runAfterPrivacy {
            router?.onFragmentResult(this, uri)
        }
    }

    private fun requestCamera() {
        requestCancelablePermission(PermissionType.Camera) {
            prepareCameraFile()
        }
    }

    private fun prepareCameraFile() {
        // The path stays null if the fragment has no activity or no file is returned.
        val file = activity?.let { ActivityIntents.captureVideo(it) }
        cameraResultPath = file?.path
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("camera_result_path", cameraResultPath)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.attach(requireActivity(), gallery)
        // Null on first creation, so no path is carried over.
        cameraResultPath = savedInstanceState?.getString("camera_result_path")
        // In effect mode the privacy and rate dialogs are shown each time the view is created.
        if (CollageConfig.isAnyEffectMode()) {
            router?.showPrivacy()
            router?.showRateDialog()
        }
    }


    override fun onBackPressed(): Boolean {
        // In effect mode the fragment reports back as not handled instead of using the base
        // behaviour.
        if (CollageConfig.isAnyEffectMode()) {
            return false
        } else {
            return super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK gets past here. After a cancelled capture, the stored path stays until
        // the next capture overwrites it.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // camera capture request
                1888 -> {
                    onCameraResult(cameraResultPath)
                    // Cleared after use so the same path is not handled a second time.
                    cameraResultPath = null
                }
            }
        }
    }

    private fun onCameraResult(path: String?) {
        if (path != null) {
            val file = File(path)
            val uri = Uri.fromFile(file)
            activity?.let { FileUtils.scanMedia(file, it) }
            // In Merge mode the recording joins the current selection instead of being opened
            // right away.
            when (project?.type) {
                Action.Merge -> {
                    val item = MediaItem(uri, VideoMetadata.getDuration(requireContext(), uri), MediaType.Video)
                    selectionManager?.add(item)
                }
                else -> {
                    Tracker.getVideo(Tracker.Source.CAMERA, VideoMetadata.getDuration(App.getAppContext(), uri, 0L))
                    openUri(uri)
                }
            }
        }
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        // Saved only when a layout manager exists. The key matches the one read in setupGallery.
        val scrollState = gallery?.layoutManager?.onSaveInstanceState()
        if (scrollState != null) outState.putParcelable("state_scroll", scrollState)
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        // Setup starts here rather than in onViewCreated, so the gallery and permission flow begin
        // once the base class reports the view is ready.
        setupViews(savedInstanceState)
    }
}
