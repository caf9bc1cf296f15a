/*
 * Lists frame thumbnails in a RecyclerView with one selected row. Assigning items diffs the old
 * list against the new one with DiffUtil. The result goes through SelectionAdjustingCallback,
 * which turns it into notify calls and moves the selection back a row when the selected row is
 * removed. selectedHolder remembers the holder drawn as selected, so a tap can unmark it at once.
 */
package com.lordevio.ui.stopmo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import com.lordevio.ui.base.state.ItemListAdapter
import com.lordevio.ui.common.widget.ListDiffCallback
import photo.and.video.collage.R
import java.io.File

internal class PreviewAdapter(private val context: Context) : ItemListAdapter<File, PreviewHolder>() {

    /**
     * The listener is captured in onCreateViewHolder, so it only reaches holders created after
     * this call.
     */
    fun setOnItemClick(listener: ((position: Int, item: File) -> Unit)?) {
        onItemClick = listener
    }

    /**
     * Both positions are notified so both rows rebind, e.g. moving from 2 to 5 redraws rows 2 and
     * 5.
     */
    fun selectPosition(position: Int) {
        val previousPosition = selectedPosition
        selectedPosition = position
        listUpdateCallback.notifyPositionsChanged(previousPosition, position)
    }

    private val listUpdateCallback = SelectionAdjustingCallback()

    private val inflater = LayoutInflater.from(context)
    private var onItemClick: ((position: Int, item: File) -> Unit)? = null
    private var selectedHolder: PreviewHolder? = null
    var selectedPosition = 0
        private set

    override var items: List<File>? = null
        set(value) {
            val diff = DiffUtil.calculateDiff(ListDiffCallback(field, value))
            // The new list is stored before dispatch, since DiffUtil expects the adapter to hold
            // the new data when the updates arrive.
            field = value
            diff.dispatchUpdatesTo(listUpdateCallback)
        }

    override fun onBindViewHolder(holder: PreviewHolder, position: Int) {
        holder.bind(getItem(position))
        holder.setSelectedState(position == selectedPosition)
        if (position == selectedPosition) {
            selectedHolder = holder
        }
        // The listener reads the current adapter position, so it follows removals and inserts
        // that did not re-bind this row.
        holder.getRootView().setOnClickListener {
            selectPosition(holder.adapterPosition)
            // The old and new holders are also restyled directly, so the highlight moves without
            // waiting for the rebind.
            selectedHolder?.setSelectedState(false)
            selectedHolder = holder
            selectedHolder?.setSelectedState(true)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewHolder {
        val view = inflater.inflate(
            R.layout.v2_stopmotion_gallery_item,
            parent, false
        )
        return PreviewHolder(view, onItemClick)
    }

    abstract inner class ListUpdateNotifier : ListUpdateCallback {

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            notifyItemMoved(fromPosition, toPosition)
        }

        override fun onInserted(position: Int, count: Int) {
            notifyItemRangeInserted(position, count)
        }

        override fun onRemoved(position: Int, count: Int) {
            notifyItemRangeRemoved(position, count)
        }

        override fun onChanged(position: Int, count: Int, payload: Any?) {
            notifyItemRangeChanged(position, count, payload)
        }

        /**
         * Each position gets its own notifyItemChanged, so a repeated position is notified twice.
         */
        fun notifyPositionsChanged(vararg positions: Int) {
            positions.forEach { notifyItemChanged(it) }
        }
    }

    // Moves the selection to the previous item when the selected one is removed.
    inner class SelectionAdjustingCallback : ListUpdateNotifier() {
        override fun onRemoved(position: Int, count: Int) {
            super.onRemoved(position, count)

            // Example: with itemCount above 1, removing selected row 2 selects row 1, while
            // removing selected row 0 keeps 0 and redraws it.
            if (itemCount - 1 > 0 && position == selectedPosition) {
                selectPosition((position - 1).coerceAtLeast(0))
            }
        }
    }
}
