/*
 * Hosts a horizontal frame strip that switches between two adapters: a thumbnail list, and a list
 * of sectors that can be dragged to reorder or swiped to remove. A tap on a thumbnail selects the
 * matching sector and switches to the sector list. Taps in the sector list come through a gesture
 * detector that is fed from intercepted touches. They either press an item's close button or, when
 * they land outside every item, switch back. Reorders, removals and mode switches reach the owner
 * only through the listener properties.
 */
package com.lordevio.ui.merge

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.core.view.GestureDetectorCompat
import com.lordevio.ui.base.util.dpToPxInt
import com.lordevio.ui.common.widget.seek.FrameSeekView
import com.lordevio.ui.edit.player.SourceComposite
import com.lordevio.ui.edit.widget.adapter.FrameAdapter
import com.lordevio.ui.edit.widget.adapter.FrameSpacingDecoration
import com.lordevio.ui.edit.widget.adapter.SectorAdapter
import com.lordevio.ui.edit.widget.frame.FrameExtractor
import com.lordevio.ui.edit.widget.frame.FrameIndexer
import com.lordevio.ui.edit.widget.frame.FrameModel
import com.lordevio.ui.edit.widget.scroll.ScrollSettleHandler
import com.lordevio.ui.edit.widget.touch.DragListener
import com.lordevio.ui.edit.widget.touch.ItemTouchCallback
import photo.and.video.collage.R

internal class MergeSeekView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameSeekView(context, attrs, defStyleAttr),
    ScrollSettleHandler.ScrollDelegate {

    private val frameDecoration = FrameSpacingDecoration(context)
    private val thumbnailAdapter = FrameAdapter(context)

    private val selectableAdapter = SectorAdapter(context)

    private val frameExtractor = FrameExtractor(context, true)
    private val dragCallback = ItemTouchCallback(selectableAdapter)
    /**
     * In init, this helper receives each holder that the sector adapter reports as selected, and a
     * drag starts on it.
     */
    private val touchHelper = ItemTouchHelper(dragCallback)

    private val gestureDetector = GestureDetectorCompat(context, TapGestureListener())
    /**
     * Passes every intercepted event to the tap detector but returns false, so the RecyclerView
     * still scrolls and its children still get the touch.
     */
    private val recyclerListener = object : RecyclerView.OnItemTouchListener {
        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            gestureDetectorCompat.onTouchEvent(e)
            return false
        }
    }

    var moveListener: ((Int, Int) -> Unit)? = null
    var removeListener: ((Int) -> Unit)? = null
    /**
     * Set when a thumbnail tap switches modes, so the tap detector ignores the next confirmed tap
     * instead of toggling straight back; that tap clears it.
     */
    var skipTouchDetect: Boolean = false
    var toggleListener: (() -> Unit)? = null

    /**
     * First thumbnail from the latest updateSource, or null when extraction returned none.
     */
    var firstFrame: FrameModel? = null
    val gestureDetectorCompat: GestureDetectorCompat
        get() = gestureDetector


    init {
        setHasFixedSize(true)
        addItemDecoration(frameDecoration)
        addOnItemTouchListener(recyclerListener)
        adapter = thumbnailAdapter
        touchHelper.attachToRecyclerView(this)
        // For the length of a drag the strip stays locked and marked as moving.
        selectableAdapter.selectionListener = { holder -> touchHelper.startDrag(holder) }
        selectableAdapter.listener = object : DragListener {
            override fun onDragStarted() {
                setMove(true)
                setLock(true)
            }

            override fun onDragEnded() {
                setMove(false)
                setLock(false)
            }

            override fun onItemSwiped(position: Int) {
                removeListener?.invoke(position)
            }

            // Returning true reports the move as accepted, even when no moveListener is set.
            override fun onItemMoved(from: Int, to: Int): Boolean {
                moveListener?.invoke(from, to)
                return true
            }
        }
        // Maps the tapped thumbnail to its index among the sectors and converts that to an adapter
        // position. It selects that position before switching to the sector list.
        thumbnailAdapter.listener = { frame: FrameModel ->
            val index = FrameIndexer.indexOf(frame, selectableAdapter.items)
            val pos = selectableAdapter.toAdapterPosition(index)
            selectableAdapter.selectedPosition = pos
            skipTouchDetect = true
            toggleAdapter()
        }
    }

    /**
     * Returns null only when an adapter other than the two owned here has been set.
     */
    override fun currentFrames(): List<FrameModel>? {
        return when {
            adapter == thumbnailAdapter -> thumbnailAdapter.items
            adapter == selectableAdapter -> selectableAdapter.items
            else -> null
        }
    }

    override fun updateSource(sourceComposite: SourceComposite): Boolean {
        // Read before the update. The result is false on the first load into empty adapters and
        // true once either adapter already held items.
        val hadItems = thumbnailAdapter.items != null || selectableAdapter.items != null
        frameExtractor.extractFrames(sourceComposite, 2_000L).apply {
            thumbnailAdapter.updateFramesWithDiff(this)
            firstFrame = firstOrNull()
        }
        selectableAdapter.updateSectorsWithDiff(frameExtractor.extractSectors(sourceComposite))
        return hadItems
    }

    val isThumbnailMode get() = adapter == thumbnailAdapter
    val isSelectableMode get() = adapter == selectableAdapter

    /**
     * The value from saveScrollState is taken before the swap and passed to restoreScrollState
     * after it. setLock(true) is released 150 ms later rather than at once.
     */
    fun toggleAdapter() {
        val state = saveScrollState()
        setLock(true)
        // Any adapter other than the thumbnail one is swapped for the thumbnail one.
        when {
            adapter == thumbnailAdapter -> selectableAdapter
            else -> thumbnailAdapter
        }.also { adapter = it }
        restoreScrollState(state)
        postDelayed({ setLock(false) }, 150L)
        toggleListener?.invoke()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        flingDetector.attach(this)
        // Each fling starts the fling detector; returning false leaves the fling itself to the
        // RecyclerView.
        onFlingListener = object : RecyclerView.OnFlingListener() {
            override fun onFling(velocityX: Int, velocityY: Int): Boolean {
                flingDetector.start()
                return false
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Undoes both steps of onAttachedToWindow.
        flingDetector.detach()
        onFlingListener = null
    }

    private inner class TapGestureListener : GestureDetector.SimpleOnGestureListener() {

        // Extra touch area around the close button at the top-right corner of an item
        private val closeMargin = 14.dpToPxInt
        private val closeBounds = Rect()

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            when {
                // The first branch consumes the single tap flagged by a thumbnail click. In
                // thumbnail mode, taps do nothing further here.
                skipTouchDetect -> skipTouchDetect = false
                skipTouchDetect || !isSelectableMode -> {
                }
                else -> {
                    val touchX = e.x.toInt()
                    val touchY = e.y.toInt()
                    // Children are walked from last to first, so the topmost, last-drawn item is
                    // tested first. Each hit box includes the item's translation and reaches
                    // closeMargin further right and up, to cover the close button that sticks out
                    // of the corner.
                    for (index in childCount.dec() downTo 0) {
                        val container = getChildAt(index) ?: continue
                        val translationX = container.translationX
                        val translationY = container.translationY
                        if (container is ConstraintLayout &&
                            touchX >= container.left + translationX && touchX <= container.right + translationX + closeMargin &&
                            touchY >= container.top + translationY - closeMargin && touchY <= container.bottom + translationY
                        ) {
                            container.findViewById<ImageView>(R.id.close).getDrawingRect(closeBounds)
                            // Centres the close rect on the item's top-right corner. For example,
                            // a 48 px square rect starts 24 px left of and 24 px above that corner.
                            closeBounds.offset(
                                (container.right + translationX - closeBounds.width() / 2f).toInt(),
                                (container.top + translationY - closeBounds.height() / 2f).toInt()
                            )
                            // Example: an item spans 100..200 by 10..110, the margin is 42 px and
                            // the close rect is 48 px, so the close rect spans 176..224 by
                            // -14..34. A tap at (230, 0) falls inside the widened box but on
                            // neither the close rect nor the item. The loop therefore goes on and
                            // may end in a toggle.
                            when {
                                container.findViewById<ImageView>(R.id.close).visibility == View.VISIBLE && closeBounds.contains(touchX, touchY) -> {
                                    container.findViewById<ImageView>(R.id.close).callOnClick()
                                    return true
                                }
                                touchX >= container.left + translationX && touchX <= container.right + translationX &&
                                        touchY >= container.top + translationY && touchY <= container.bottom + translationY -> return super.onSingleTapConfirmed(e)
                            }
                        }
                    }
                    // A tap outside every item switches back to the other adapter
                    toggleAdapter()
                }
            }
            // Every path that has not returned earlier reports the default result.
            return super.onSingleTapConfirmed(e)
        }

        // Long presses are ignored
        override fun onLongPress(e: MotionEvent) {
        }
    }
}
