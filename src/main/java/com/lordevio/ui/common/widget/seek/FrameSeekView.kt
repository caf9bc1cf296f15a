package com.lordevio.ui.common.widget.seek

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.base.util.displayWidth
import com.lordevio.ui.edit.player.SourceComposite
import com.lordevio.ui.edit.widget.frame.FrameModel
import com.lordevio.ui.edit.widget.scroll.ScrollSettleHandler
import kotlin.math.max

/**
 * A horizontal frame strip scrubbed under a playhead fixed at its centre. The adapters put a
 * spacer of half the screen width before and after the frames, so time 0 and the end can both
 * reach the playhead. Pixel and time positions are mapped through the frames' left/right and
 * startMs/endMs.
 */
abstract class FrameSeekView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr), ScrollSettleHandler.ScrollDelegate {

    var seekListener: SeekListener? = null

    /** Subclasses attach it on attach and start it when a fling begins. */
    val flingDetector = ScrollSettleHandler()

    private val spacerWidth = context.displayWidth() / 2

    // While locked (adapter swap) or moving (sector drag), scrolling reports no seeks.
    private var locked = false
    private var moving = false
    // A drag started by the user, or the fling after it, is under way.
    private var scrubbing = false

    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == SCROLL_STATE_DRAGGING && !scrubbing && !locked && !moving) {
                    scrubbing = true
                    seekListener?.onSeekStarted()
                } else if (newState == SCROLL_STATE_IDLE && scrubbing) {
                    scrubbing = false
                    seekListener?.onSeekEnded()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (scrubbing && !locked && !moving && dx != 0) {
                    seekListener?.onSeek(currentPosition)
                }
            }
        })
    }

    /** The frames of the adapter shown now, or null. */
    abstract fun currentFrames(): List<FrameModel>?

    /** Rebuilds the frames from the composite; true when frames were shown before. */
    abstract fun updateSource(sourceComposite: SourceComposite): Boolean

    /**
     * Shows the composite and runs [onReady] once the new frames are laid out.
     */
    fun setSource(sourceComposite: SourceComposite, onReady: () -> Unit) {
        if (!updateSource(sourceComposite)) scrollToPosition(0)
        runAfterLayout(onReady)
    }

    /** The time under the playhead, in ms. */
    val currentPosition: Long
        get() = positionForIndex(playheadIndex())

    /**
     * Moves the strip so that the time is under the playhead. Ignored while the user scrubs or the
     * strip is locked or moving.
     */
    var position: Long
        get() = currentPosition
        set(value) {
            if (!scrubbing && !locked && !moving) scrollToTime(value)
        }

    fun setLock(lock: Boolean) {
        locked = lock
    }

    fun setMove(move: Boolean) {
        moving = move
    }

    /** The time before an adapter swap, for [restoreScrollState] after it. */
    fun saveScrollState(): Long = currentPosition

    fun restoreScrollState(positionMs: Long) = runAfterLayout { scrollToTime(positionMs) }

    /**
     * The time at pixel [index] along the frames (the leading spacer not counted).
     */
    fun positionForIndex(index: Int): Long {
        val frames = currentFrames()
        if (frames.isNullOrEmpty()) return 0L
        val frame = frames.firstOrNull { index < it.right } ?: return frames.last().endMs
        if (index <= frame.left) return frame.startMs
        val tile = max(1, frame.width - frame.spacing)
        val offset = index - frame.left
        if (offset >= tile) return frame.endMs
        return frame.startMs + (frame.endMs - frame.startMs) * offset / tile
    }

    /** The pixel along the frames at which the time lies. */
    fun indexForPosition(positionMs: Long): Int {
        val frames = currentFrames()
        if (frames.isNullOrEmpty()) return 0
        val frame = frames.firstOrNull { positionMs < it.endMs }
            ?: return frames.last().let { it.right - it.spacing }
        if (positionMs <= frame.startMs) return frame.left
        val tile = frame.width - frame.spacing
        return frame.left + ((positionMs - frame.startMs) * tile / max(1L, frame.endMs - frame.startMs)).toInt()
    }

    /**
     * The strip's scroll in pixels, from the leading spacer's left edge to this view's left edge,
     * worked out from the first child shown and the frames' widths.
     */
    override val scrollOffset: Int
        get() {
            val child = getChildAt(0) ?: return 0
            val adapterPosition = getChildAdapterPosition(child)
            val frames = currentFrames().orEmpty()
            val childStart = when {
                adapterPosition <= 0 -> 0
                adapterPosition - 1 < frames.size -> spacerWidth + frames[adapterPosition - 1].left
                else -> spacerWidth + (frames.lastOrNull()?.right ?: 0)
            }
            val decoratedLeft = layoutManager?.getDecoratedLeft(child) ?: child.left
            return childStart - decoratedLeft
        }

    override fun onScrollStarted() {
    }

    /** A fling came to rest: the time it stopped at is reported once more. */
    override fun onScrollSettled() {
        if (!locked && !moving) seekListener?.onSeek(currentPosition)
    }

    private fun playheadIndex(): Int = scrollOffset + width / 2 - spacerWidth

    private fun scrollToTime(positionMs: Long) {
        if (width == 0 || childCount == 0) return
        val dx = indexForPosition(positionMs) - playheadIndex()
        if (dx != 0) scrollBy(dx, 0)
    }

    private fun runAfterLayout(action: () -> Unit) {
        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                removeOnLayoutChangeListener(this)
                action()
            }
        })
        requestLayout()
    }
}
