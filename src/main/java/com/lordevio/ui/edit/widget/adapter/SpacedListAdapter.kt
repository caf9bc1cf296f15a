/*
 * Wraps a nullable list so the RecyclerView shows one spacing view before the data and one after
 * it, while subclasses only create and bind the two holder kinds. Adapter positions and data
 * positions differ by one. List updates given in data positions are shifted before notifying.
 */
package com.lordevio.ui.edit.widget.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView

abstract class SpacedListAdapter<M : Any, ItemHolder : RecyclerView.ViewHolder, SpacingHolder : RecyclerView.ViewHolder>
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    open var items: List<M>? = null

    // one spacing item at the start and one at the end
    override fun getItemCount(): Int = (items?.size ?: 0) + 2

    /**
     * An empty or null list still yields positions 0 and 1, and both are spacing.
     */
    override fun getItemViewType(position: Int): Int =
            if (position == 0 || position == itemCount - 1) TYPE_SPACE else TYPE_ITEM

    /**
     * Throws if items is null. With 3 items the count is 5, positions 0 and 4 are spacing, and
     * position 2 reads items[1].
     */
    fun getItem(position: Int): M = items!![toDataPosition(position)]

    abstract fun bindItem(holder: ItemHolder, position: Int, dataPosition: Int)

    open fun bindSpacing(holder: SpacingHolder, position: Int) {}

    /**
     * These casts hold because onCreateViewHolder picks the holder kind from the same view types.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = when (getItemViewType(position)) {
        TYPE_SPACE -> bindSpacing(holder as SpacingHolder, position)
        else -> bindItem(holder as ItemHolder, position, toDataPosition(position))
    }

    abstract fun createItemHolder(parent: ViewGroup): ItemHolder

    abstract fun createSpacingHolder(parent: ViewGroup): SpacingHolder

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            when (viewType) {
                TYPE_SPACE -> createSpacingHolder(parent)
                else -> createItemHolder(parent)
            }


    open fun toDataPosition(pos: Int): Int = pos - 1

    fun toAdapterPosition(pos: Int): Int = pos + 1

    /**
     * Pass this to DiffUtil's dispatchUpdatesTo so its data positions become adapter positions: an
     * insert at data position 0 notifies adapter position 1.
     */
    val updateCallback = AdapterUpdateCallback()

    // translates data positions from list updates into adapter positions
    open inner class AdapterUpdateCallback : ListUpdateCallback {

        override fun onMoved(from: Int, to: Int) {
            notifyItemMoved(toAdapterPosition(from), toAdapterPosition(to))
        }

        override fun onInserted(position: Int, count: Int) {
            notifyItemRangeInserted(toAdapterPosition(position), count)
        }

        override fun onChanged(position: Int, count: Int, payload: Any?) {
            notifyItemRangeChanged(toAdapterPosition(position), count, payload)
        }

        override fun onRemoved(position: Int, count: Int) {
            notifyItemRangeRemoved(toAdapterPosition(position), count)
        }
    }

    companion object {
        private const val TYPE_SPACE = 1
        private const val TYPE_ITEM = 2
    }
}
