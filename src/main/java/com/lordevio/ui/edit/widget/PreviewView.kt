package com.lordevio.ui.edit.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import com.lordevio.ui.base.util.dimen
import com.lordevio.ui.base.util.displayWidth
import com.lordevio.ui.common.widget.seek.FrameSeekView
import com.lordevio.ui.edit.player.SourceComposite
import com.lordevio.ui.edit.widget.adapter.FrameAdapter
import com.lordevio.ui.edit.widget.frame.FrameModel
import com.lordevio.ui.edit.widget.model.FramePositioner
import photo.and.video.collage.R

class PreviewView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameSeekView(context, attributeSet, defStyleAttr) {

    private var frameAdapter = FrameAdapter(context)
    private val linearLayoutManager = LinearLayoutManager(context, HORIZONTAL, false)
    private val framePositioner = FramePositioner(context, linearLayoutManager)

    init {
        // enough pooled frame views to cover one and a half screen widths
        Math.round((context.displayWidth() * 1.5f) / context.dimen(R.dimen.edit_frame_size))
                .plus(1).let {
                    // View type 2 is the item type in SpacedListAdapter, so only frame holders are
                    // capped. For example, a 1080 px screen with 90 px frames gives 1620 / 90 + 1
                    // = 19.
                    recycledViewPool.setMaxRecycledViews(2, it)
                }
        layoutManager = linearLayoutManager
        adapter = frameAdapter
    }

    override fun currentFrames(): List<FrameModel>? = frameAdapter.items

    /**
     * currentFrames() can be null before any frames are set, and that null is passed on unchanged.
     */
    override val scrollOffset: Int get() = framePositioner.positionOf(currentFrames())

    /**
     * A RecyclerView cannot scroll to an absolute offset, so the strip moves by the difference.
     */
    override fun scrollTo(x: Int, y: Int) = scrollBy(x - scrollOffset, 0)

    fun setFrames(frames: List<FrameModel>) = frameAdapter.submitFrames(frames)

    override fun updateSource(sourceComposite: SourceComposite): Boolean = false

    /**
     * Touches are never consumed here, so this view's own touch handling never scrolls the strip.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean = false
}
