package com.lordevio.ui.stopmo

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.util.ToastUtils
import com.lordevio.ui.base.annotation.Flagged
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

@Flagged
@LayoutRes(R.layout.v2_fragment_stopmotion_gallery)
class StopMotionGalleryFragment : MainBaseFragment(), StopView {

    private lateinit var presenter: StopPresenter
    private lateinit var adapterFulls: FramePagerAdapter
    private lateinit var adapterPreviews: PreviewAdapter

    override fun showError() {
        ToastUtils.showToast(this, R.string.error_unknown)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = StopPresenter(this)

        // The play toggle reads its size from this list, and showFrames never replaces it.
        val files = presenter.recorder.listFrames()
        // The player gets the first frame only when at least one exists; an empty list leaves it
        // unloaded.
        if (files.isNotEmpty()) {
            framePlayer.loadFrame(files[0])
        }

        adapterFulls = FramePagerAdapter(requireActivity(), files)
        adapterPreviews = PreviewAdapter(requireActivity()).also {
            it.items = files
        }

        framePlayer.setOnClickListener {
            if (framePlayer.togglePlay()) {
                previews.w1(files.size - 1)
            } else {
                previews.B1()
            }
        }
        // The touch still reaches the strip's own handling, but any touch also stops playback, and
        // returning true consumes the event.
        previews.setOnTouchListener { v, event ->
            v.onTouchEvent(event)
            framePlayer.stopPlayback()
            true
        }

        // The adapter fires this from a preview's delete button, not from tapping the preview
        // itself.
        adapterPreviews.setOnItemClick { _, file ->
            runAction { presenter.importFile(file) }
        }

        toolbar.actionNext.setOnClickListener {
            runAction { callback?.openNext(this) }
        }
        deleteAll.setOnClickListener {
            runAction {
                activity?.let { activity ->
                    AlertDialog.Builder(activity).run {
                        f(R.string.delete_stop_mo)
                        i(R.string.stop_mo_yes) { _, _ ->
                            presenter.discardAll()
                        }
                        g(R.string.stop_mo_no, null)
                    }.l().run {
                        e(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY)
                        e(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK)
                    }
                }
            }
        }
        previews.setAdapter(adapterPreviews)
        // Whichever frame the strip reports as picked is shown in the player.
        previews.setPickerCallback { framePlayer.loadFrame(it) }
    }

    /**
     * An empty list means no frames remain, so the fragment asks to go back instead of showing an
     * empty gallery.
     */
    override fun showFrames(files: List<File>) {
        if (files.isEmpty()) {
            callback?.handleBack(this)
        } else {
            adapterPreviews.items = files
            adapterFulls.setFiles(files)
        }
    }
}
