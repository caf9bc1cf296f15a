/*
 * Adapts ItemTouchHelper gestures to a DragListener: a long press starts a drag, moves between
 * items of the same view type are forwarded as position pairs, and the start and end of a drag are
 * reported. Which holders may move depends on the layout manager and on whether the holder
 * implements ItemStateListener, which also receives the select and clear notices.
 */
package com.lordevio.ui.edit.widget.touch

import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class ItemTouchCallback(
        private val adapter: DragListener
) : ItemTouchHelper.Callback() {

    override fun isLongPressDragEnabled() = true

    override fun isItemViewSwipeEnabled() = true

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // Every non-idle state notifies a holder that implements ItemStateListener; the idle state
        // does not.
        if (viewHolder is ItemStateListener && actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            viewHolder.onItemSelected()
        }
        // Only IDLE and DRAG are reported. IDLE follows the end of a gesture, so onDragEnded fires
        // once the holder is released.
        when (actionState) {
            ItemTouchHelper.ACTION_STATE_IDLE -> adapter.onDragEnded()
            ItemTouchHelper.ACTION_STATE_DRAG -> adapter.onDragStarted()
        }

        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        adapter.onItemSwiped(viewHolder.adapterPosition)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // Alpha is restored to 1 before the view can be reused, and then the holder is told it was
        // released.
        viewHolder.itemView.alpha = 1f
        if (viewHolder is ItemStateListener) {
            viewHolder.onItemClear()
        }
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // In a grid, every holder can be dragged in all four directions. In a list, only holders
        // implementing ItemStateListener can be dragged, and only left or right; a result of 0
        // leaves all other holders fixed.
        return if (recyclerView.layoutManager is androidx.recyclerview.widget.GridLayoutManager) {
            val dragFlags = ItemTouchHelper.LEFT or ItemTouchHelper.UP or ItemTouchHelper.RIGHT or ItemTouchHelper.DOWN
            makeMovementFlags(dragFlags, 0)
        } else {
            if (viewHolder is ItemStateListener) makeMovementFlags(
                ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
                0
            ) else {
                0
            }
        }
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade the item out as it is swiped away
            val alpha = 1f - Math.abs(dX) / viewHolder.itemView.width
            viewHolder.itemView.alpha = alpha
            viewHolder.itemView.translationX = dX
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
    }

    override fun onMove(
        recyclerView: RecyclerView,
        source: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Moves across view types are refused, so an item can't be dropped onto an item of another
        // type. Otherwise the adapter gets both adapter positions, e.g. 2 and 3 when item 2 is
        // dragged past item 3, and returning true tells ItemTouchHelper that the move happened.
        if (source.itemViewType != target.itemViewType) {
            return false
        }
        adapter.onItemMoved(source.adapterPosition, target.adapterPosition)
        return true
    }
}
