package com.lordevio.ui.common.widget

import androidx.recyclerview.widget.DiffUtil

/**
 * A null list counts as empty: getNewListSize and getOldListSize return 0 for it.
 */
class ListDiffCallback<T>(
    private val oldList: List<T>?,
    private val newList: List<T>?
) : DiffUtil.Callback() {

    /**
     * Delegates to areContentsTheSame, so both checks compare items with equals.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        areContentsTheSame(oldItemPosition, newItemPosition)

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList?.get(oldItemPosition) == newList?.get(newItemPosition)

    override fun getNewListSize(): Int = newList?.size ?: 0

    override fun getOldListSize(): Int = oldList?.size ?: 0
}
