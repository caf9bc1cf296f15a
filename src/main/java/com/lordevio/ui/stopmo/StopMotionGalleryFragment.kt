/*
 * Shows recorded stop-motion frames as a player for one frame above a strip of previews, both
 * filled from the presenter's recorder when the view is created. The presenter gets this fragment
 * as its StopView. After a delete or discard, showFrames takes the updated list and pushes it into
 * the strip adapter, the player and the pager adapter. Once no frames are left, it backs out
 * through the router. The adapters are lateinit, so showFrames must not run before onViewCreated
 * has assigned them.
 */
package com.lordevio.ui.stopmo

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.util.showToast
import com.lordevio.ui.base.annotation.BackButton
import com.lordevio.ui.base.annotation.LayoutRes
import com.lordevio.ui.main.MainBaseFragment
import com.lordevio.ui.stopmo.adapter.FramePagerAdapter
import com.lordevio.ui.stopmo.adapter.PreviewAdapter
import com.lordevio.ui.stopmo.presenter.StopPresenter
import com.lordevio.ui.stopmo.presenter.StopView
import kotlinx.android.synthetic.main.v2_fragment_stopmotion_gallery.*
import kotlinx.android.synthetic.main.v2_fragment_stopmotion_gallery.view.*
import photo.and.video.collage.R
import java.io.File

@BackButton
@LayoutRes(R.layout.v2_fragment_stopmotion_gallery)
class StopMotionGalleryFragment : MainBaseFragment(), StopView {

    private lateinit var presenter: StopPresenter
    private lateinit var adapterFulls: FramePagerAdapter
    private lateinit var adapterPreviews: PreviewAdapter

    override fun showError() {
        showToast(R.string.error_unknown)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = StopPresenter(this)

        // showFrames never replaces this list; the play toggle reads the strip's current count.
        val files = presenter.getRecorder().getFrames()
        // Indexing an empty list would throw, so with no frames the player is left without a
        // frame.
        if (files.isNotEmpty()) {
            framePlayer.loadFrame(files[0])
        }

        adapterFulls = FramePagerAdapter(requireActivity(), files)
        adapterPreviews = PreviewAdapter(requireActivity()).also {
            it.items = files
        }

        framePlayer.setOnClickListener {
            if (framePlayer.togglePlay()) {
                previews.smoothScrollToPosition(adapterPreviews.itemCount - 1)
            } else {
                previews.stopScroll()
            }
        }
        // The event goes to the strip's own handling first so it still scrolls, then any touch
        // stops playback; returning true consumes the event.
        previews.setOnTouchListener { v, event ->
            v.onTouchEvent(event)
            framePlayer.stopPlayback()
            true
        }

        // A row's delete button reports its position and file, but only the file goes to the
        // presenter.
        adapterPreviews.setOnItemClick { _, file ->
            performAction { presenter.deleteFrame(file) }
        }

        toolbar.actionNext.setOnClickListener {
            performAction { router?.onFragmentResult(this) }
        }
        deleteAll.setOnClickListener {
            performAction {
                activity?.let { activity ->
                    AlertDialog.Builder(activity).run {
                        setMessage(R.string.delete_stop_mo)
                        setPositiveButton(R.string.stop_mo_yes) { _, _ ->
                            presenter.discardAll()
                        }
                        setNegativeButton(R.string.stop_mo_no, null)
                    }.show().run {
                        getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY)
                        getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK)
                    }
                }
            }
        }
        previews.setAdapter(adapterPreviews)
        // Picking a preview shows that file in the player.
        previews.pickerCallback = { framePlayer.loadFrame(it) }
    }

    override fun showFrames(files: List<File>) {
        if (files.isEmpty()) {
            router?.handleBack(this)
        } else {
            adapterPreviews.items = files
            // The kept frames were renumbered, so a name may now hold another frame: load the rows
            // and the player again.
            adapterPreviews.notifyItemRangeChanged(0, files.size)
            // Example: if the player showed a frame whose file is gone, it falls back to the new
            // last file; a frame whose file still exists stays shown.
            framePlayer.loadFrame(framePlayer.frame?.takeIf(File::exists) ?: files.last())
            adapterFulls.setFiles(files)
        }
    }
}
