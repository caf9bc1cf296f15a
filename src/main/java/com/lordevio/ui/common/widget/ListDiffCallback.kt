package com.lordevio.ui.common.widget

import androidx.recyclerview.widget.j_2

/**
 * A null list counts as empty: d and e return 0 for it.
 */
class ListDiffCallback<T>(
    private val oldList: List<T>?,
    private val newList: List<T>?
) : j_2.b() {

    /**
     * Delegates to b, so both checks compare items with equals.
     */
    override fun a(oldItemPosition: Int, newItemPosition: Int): Boolean =
        b(oldItemPosition, newItemPosition)

    override fun b(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList?.get(oldItemPosition) == newList?.get(newItemPosition)

    override fun d(): Int = newList?.size ?: 0

    override fun e(): Int = oldList?.size ?: 0
}
