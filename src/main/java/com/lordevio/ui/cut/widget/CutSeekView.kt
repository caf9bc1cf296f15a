/*
 * A strip of video frame thumbnails that doubles as a seek bar, built as a FrameSeekView that is
 * also a scroll delegate. updateSource extracts frames from a SourceComposite and hands them to
 * the adapter. When the source has more than one segment, dispatchDraw draws a border around each
 * run of contiguous frames and a close icon on frames tagged as last. Touch events are copied into
 * a gesture detector without being consumed. A confirmed tap near a removable frame's top-right
 * corner is passed to removeListener. The fling detector is attached and detached together with
 * the window.
 */
package com.lordevio.ui.cut.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.base.util.dimen
import com.lordevio.ui.base.util.displayWidth
import com.lordevio.ui.base.util.dpToPx
import com.lordevio.ui.base.util.dpToPxInt
import com.lordevio.ui.base.util.fillBounds
import com.lordevio.ui.common.widget.seek.FrameSeekView
import com.lordevio.ui.edit.player.SourceComposite
import com.lordevio.ui.edit.widget.adapter.FrameAdapter
import com.lordevio.ui.edit.widget.adapter.FrameSpacingDecoration
import com.lordevio.ui.edit.widget.frame.FrameExtractor
import com.lordevio.ui.edit.widget.frame.FrameModel
import com.lordevio.ui.edit.widget.property.PropertyRenderer
import com.lordevio.ui.edit.widget.scroll.ScrollSettleHandler
import photo.and.video.collage.R

class CutSeekView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameSeekView(context, attrs, defStyleAttr), ScrollSettleHandler.ScrollDelegate {

    /**
     * Gets the model of the frame whose corner was tapped. If this is null, a matching tap is
     * still consumed but nothing happens.
     */
    var removeListener: ((FrameModel) -> Unit)? = null

    /**
     * Set by updateSource. dispatchDraw draws borders and icons only when this is above 1.
     */
    private var segmentCount = 0

    private val decoration = FrameSpacingDecoration(context)
    private val frameAdapter = FrameAdapter(context)
    private val frameExtractor = FrameExtractor(context, true)

    val gestureDetectorCompat =
        GestureDetectorCompat(context, FrameTapListener())
    private val frameWidth = dpToPx(36f)
    /**
     * The renderer gets the same 36dp frame width that is used for the strip's frames.
     */
    val draw = PropertyRenderer(context, frameWidth)

    private val itemTouchListener = object : RecyclerView.OnItemTouchListener {

        // Every event is fed to the gesture detector, but returning false leaves scrolling and
        // child handling to the RecyclerView, so taps are detected alongside normal scrolling.
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            gestureDetectorCompat.onTouchEvent(e)
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
    }

    init {
        // enough pooled frame views to cover one and a half screen widths
        val wide = displayWidth(context).toFloat()
        // Example: a 1080px display with a 120px frame size gives round(13.5) + 1 = 15 pooled
        // views.
        val extraTiles = Math.round(wide * 1.5f / dimen(context, R.dimen.edit_frame_size)) + 1
        recycledViewPool.setMaxRecycledViews(2, extraTiles)
        setHasFixedSize(true)
        addItemDecoration(decoration)
        addOnItemTouchListener(itemTouchListener)
        setAdapter(frameAdapter)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing the fling listener here matches the fresh one set in onAttachedToWindow, so no
        // fling callbacks reach a detached view.
        flingDetector.detach()
        onFlingListener = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        flingDetector.attach(this)
        onFlingListener =
            object : RecyclerView.OnFlingListener() {
                override fun onFling(velocityX: Int, velocityY: Int): Boolean {
                    // Returning false lets the RecyclerView still run its own fling; the detector
                    // is only told that one started.
                    flingDetector.start()
                    return false
                }
            }
    }

    private inner class FrameTapListener : GestureDetector.SimpleOnGestureListener() {

        override fun onLongPress(e: MotionEvent) {
        }


        private val hitSlop = dpToPxInt(14)
        private val tmpBounds = RectF()
        private val hitRect = RectF()

        /**
         * Children are checked from last to first, so a child drawn later, on top, wins where hit
         * areas overlap. The hit area is a square 2 × hitSlop wide, centred on the frame's
         * top-right corner. A hit on a frame with no model, or a non-removable one, keeps
         * searching.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            val x = e.x
            val y = e.y
            for (i in childCount - 1 downTo 0) {
                val child = getChildAt(i)
                if (child is ImageView) {
                    fillBounds(child, tmpBounds)
                    // tap area around the top-right corner of the frame
                    hitRect.set(
                        tmpBounds.right - hitSlop,
                        tmpBounds.top - hitSlop,
                        tmpBounds.right + hitSlop,
                        tmpBounds.top + hitSlop
                    )
                    if (hitRect.contains(x, y)) {
                        val frame = child.frameModel()
                        if (frame != null && frame.isRemovable) {
                            removeListener?.invoke(frame)
                            return true
                        }
                    }
                }
            }
            return super.onSingleTapConfirmed(e)
        }
    }

    /**
     * The model comes from a view tag, so any child without that tag yields null and is skipped by
     * the tap and draw logic.
     */
    private fun View.frameModel(): FrameModel? = getTag(R.id.frame_model) as? FrameModel

    override fun currentFrames(): List<FrameModel>? {
        // Returns null whenever some other adapter has been set on this view.
        return if (adapter == frameAdapter) frameAdapter.items else null
    }

    override fun updateSource(sourceComposite: SourceComposite): Boolean {
        // Checked before submitting, so the result is false on the first load and true once frames
        // were already present.
        val prepared = frameAdapter.items != null
        segmentCount = sourceComposite.segments.size
        val frames = frameExtractor.extractFrames(sourceComposite, 2000L)
        frameAdapter.submitFrames(frames)
        return prepared
    }

    /**
     * These rectangles are reused across draw passes so no allocation happens inside dispatchDraw.
     */
    private val itemBounds = RectF()
    private val gapBounds = RectF()

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (segmentCount > 1) {
            for (i in 0 until childCount) {
                val view = getChildAt(i) as? ImageView ?: continue
                val frame = view.frameModel() ?: continue
                fillBounds(view, itemBounds)
                // left is reset only at the first child or after a gap. For contiguous frames it
                // keeps an earlier value, so the rectangle stretches across the whole run.
                // Example: frames 0–2000, 2000–4000 and 5000–7000 give one border from the first
                // frame's left to the second frame's right, then a new rectangle for the third.
                gapBounds.apply {
                    top = itemBounds.top
                    bottom = itemBounds.bottom
                    right = itemBounds.right
                    if (i == 0) {
                        left = itemBounds.left
                    }
                }
                if (i > 0) {
                    val preFrame = getChildAt(i - 1).frameModel()
                    if (preFrame == null || preFrame.endMs != frame.startMs) {
                        gapBounds.left = itemBounds.left
                    }
                }
                // border only where the next frame does not continue this one
                val nextFrame = if (i < childCount - 1) getChildAt(i + 1).frameModel() else null
                // The border closes a run only when no next frame exists or the next frame starts
                // after this one ends.
                if (nextFrame == null || frame.endMs < nextFrame.startMs) {
                    draw.drawBorder(canvas, gapBounds)
                }
                val isLastFrame = view.getTag(R.id.frame_is_last) as? Boolean ?: false
                if (isLastFrame) {
                    // The icon is placed using the same run rectangle as the border.
                    draw.drawCloseIcon(canvas, gapBounds)
                }
            }
        }
    }
}
