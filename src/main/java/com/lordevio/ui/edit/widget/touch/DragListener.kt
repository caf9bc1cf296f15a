/*
 * Receives drag start and end, move and swipe events from ItemTouchCallback.
 */
package com.lordevio.ui.edit.widget.touch

interface DragListener {
    fun onDragStarted()

    fun onDragEnded()

    fun onItemSwiped(position: Int)

    fun onItemMoved(fromPosition: Int, toPosition: Int): Boolean
}
