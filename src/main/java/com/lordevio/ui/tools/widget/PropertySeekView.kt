package com.lordevio.ui.tools.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.common.widget.seek.SeekListener
import com.lordevio.ui.edit.widget.frame.FrameModel
import kotlin.math.abs

/**
 * A timeline that scrolls one way per gesture: the first move of a drag fixes the direction
 * (horizontal scrubs the shared progress, vertical scrolls the rows) until the finger lifts.
 * Scrubbing and property drags are reported to seekListener in video milliseconds; followProgress
 * moves the strip with playback without reporting.
 */
abstract class PropertySeekView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    enum class Direction { None, Horizontal, Vertical }

    var direction: Direction = Direction.None
        private set

    var seekListener: SeekListener? = null

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f

    /** The scrub offset in pixels along the frame strip. */
    abstract fun scrollProgress(): Int

    /** The frame strip the offset runs over; its last frame ends the video. */
    abstract fun frames(): List<FrameModel>?

    fun onDragStarted() {
        seekListener?.onSeekStarted()
    }

    fun onDragEnded() {
        seekListener?.onSeekEnded()
    }

    /** A property drag moved the playhead to [progress] (0..1 of the video). */
    fun onProgressChanged(progress: Float) {
        val duration = frames()?.lastOrNull()?.endMs ?: return
        seekListener?.onSeek((duration * progress.coerceIn(0f, 1f)).toLong())
    }

    /** Scrolls the strip to [progress] (0..1 of the video) without seeking. */
    fun followProgress(progress: Float) {
        if (direction != Direction.None) return
        val length = frames()?.lastOrNull()?.right ?: return
        val target = (length * progress.coerceIn(0f, 1f)).toInt()
        scrollBy(target - scrollProgress(), 0)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                direction = Direction.None
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_MOVE -> if (direction == Direction.None) {
                val dx = abs(event.x - downX)
                val dy = abs(event.y - downY)
                if (dx > touchSlop || dy > touchSlop) {
                    direction = if (dx >= dy) Direction.Horizontal else Direction.Vertical
                    if (direction == Direction.Horizontal) onDragStarted()
                }
            }
        }
        val handled = super.dispatchTouchEvent(event)
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            if (direction == Direction.Horizontal) onDragEnded()
            direction = Direction.None
        }
        return handled
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        // Only the user's scrub seeks; scrolls that follow playback report nothing.
        if (dx != 0 && direction == Direction.Horizontal) {
            val frames = frames() ?: return
            val length = frames.lastOrNull()?.right ?: return
            if (length > 0) onProgressChanged(scrollProgress().toFloat() / length)
        }
    }
}
