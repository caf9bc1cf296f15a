package com.lordevio.ui.base.state

import android.database.Cursor
import androidx.recyclerview.widget.RecyclerView

/**
 * A list over the rows of a cursor; each bind moves the cursor to the row first.
 */
abstract class BaseCursorAdapter<VH : RecyclerView.ViewHolder>(
    private var cursor: Cursor?
) : RecyclerView.Adapter<VH>() {

    abstract fun bindViewHolder(viewHolder: VH, cursor: Cursor)

    override fun getItemCount(): Int = cursor?.takeIf { !it.isClosed }?.count ?: 0

    override fun onBindViewHolder(holder: VH, position: Int) {
        val cursor = cursor ?: return
        if (!cursor.isClosed && cursor.moveToPosition(position)) bindViewHolder(holder, cursor)
    }

    /** Closes the cursor; the list is empty afterwards. */
    fun closeCursor() {
        cursor?.close()
        cursor = null
        notifyDataSetChanged()
    }
}
