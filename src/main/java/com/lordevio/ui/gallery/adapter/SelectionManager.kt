/*
 * Holds an ordered selection and a map of bound holders to their items, so changes can be pushed
 * to views on screen. bindHolder records a holder, shows its current state and makes its click
 * toggle the item, calling limitReachedAction instead of adding once maxCount is hit. In Number
 * mode a change through select or add refreshes every bound holder so shown positions stay in
 * order; in CheckBox mode select updates only the given holder.
 */
package com.lordevio.ui.gallery.adapter

import androidx.recyclerview.widget.RecyclerView

class SelectionManager<Item>(val mode: SelectMode) {

    private val selection = arrayListOf<Item>()
    /**
     * Keyed by holder, so a recycled holder rebound to another item overwrites its entry.
     */
    private val holderMap = linkedMapOf<SelectableHolder, Item>()
    var limitReachedAction: (() -> Unit)? = null
    var selectionListener: ((Item, Boolean) -> Unit)? = null
    var maxCount: Int = Int.MAX_VALUE

    val size get() = selection.size

    fun bindHolder(holder: RecyclerView.ViewHolder, item: Item) {
        if (holder is SelectableHolder) {
            holderMap[holder] = item
            holder.updateSelection(contains(item), findIndex(item), false)
            holder.itemView.setOnClickListener {
                contains(item).let { checked ->
                    // a full selection only reports the attempt to add one more item
                    if (maxCount == size && !checked)
                        // With maxCount 3 and three items chosen, tapping an unselected tile lands
                        // here, while tapping a selected one still deselects it.
                        limitReachedAction?.invoke()
                    else
                        select(holder, item, !checked)
                }
            }
        }
    }

    /**
     * A copy of the selection; setting it replaces the selection and updates the shown holders.
     */
    var items: List<Item>
        get() = selection.toList()
        set(value) {
            selection.clear()
            selection.addAll(value)
            refreshHolders()
        }

    operator fun contains(item: Item) = item in selection

    fun add(item: Item) {
        selection.add(item)
        selectionListener?.invoke(item, true)
        refreshHolders()
    }


    fun deselect(item: Item) {
        // With no bound holder for the item, holder is null: the item is still removed and the
        // listener told.
        select(holderMap.entries.find { it.value == item }?.key, item, false)
    }

    fun select(holder: SelectableHolder?, item: Item, selected: Boolean) {
        if (selected) {
            selection.add(item)
        } else {
            selection.remove(item)
        }
        // Indices of later items shift on removal: with A, B, C chosen, removing A moves B to 0
        // and C to 1.
        if (mode == SelectMode.Number) {
            holder?.updateSelection(selected, findIndex(item), true)
            refreshHolders()
        } else {
            holder?.updateSelection(selected, findIndex(item), true)
        }
        notifySelectionListener(item, selected)
    }

    private fun findIndex(item: Item) = selection.indexOf(item)

    private fun notifySelectionListener(item: Item, selected: Boolean) {
        selectionListener?.invoke(item, selected)
    }

    /**
     * Every bound holder is updated, so one whose item has left the selection is unchecked.
     */
    private fun refreshHolders() {
        holderMap.forEach { entry ->
            val index = findIndex(entry.value)
            val checked = index != -1
            entry.key.updateSelection(checked, index, true)
        }
    }

    interface SelectableHolder {
        fun updateSelection(checked: Boolean, index: Int, animate: Boolean)
    }

    enum class SelectMode {
        CheckBox, Number
    }
}
