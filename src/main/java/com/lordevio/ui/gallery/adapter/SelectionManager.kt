package com.lordevio.ui.gallery.adapter

import androidx.recyclerview.widget.RecyclerView

class SelectionManager<Item>(val mode: SelectMode) {

    /**
     * Selected items in the order they were chosen. An item's index here is the number it shows.
     */
    private val items = arrayListOf<Item>()
    /**
     * Keyed by holder, so a rebound holder keeps only its latest item.
     */
    private val holderMap = linkedMapOf<SelectableHolder, Item>()
    var emptyAction: (() -> Unit)? = null
    var selectionListener: ((Item, Boolean) -> Unit)? = null
    var maxCount: Int = Int.MAX_VALUE

    val size get() = items.size

    /**
     * Holders that are not SelectableHolder are ignored. On bind, state is applied without
     * animation.
     */
    fun bindHolder(holder: RecyclerView.ViewHolder, item: Item) {
        if (holder is SelectableHolder) {
            holderMap[holder] = item
            holder.updateSelection(contains(item), findIndex(item), false)
            holder.itemView.setOnClickListener {
                contains(item).let { checked ->
                    // a full selection only reports the attempt to add one more item
                    if (maxCount == size && !checked)
                        emptyAction?.invoke()
                    else
                        select(holder, item, !checked)
                }
            }
        }
    }

    fun getItems() = items.toList()

    operator fun contains(item: Item) = item in items

    fun setItems(value: List<Item>) {
        items.clear()
        items.addAll(value)
        refreshHolders()
    }

    fun add(item: Item) {
        items.add(item)
        selectionListener?.invoke(item, true)
        refreshHolders()
    }


    fun deselect(item: Item) {
        // If no bound holder shows the item, only the list and the listener are updated.
        select(holderMap.entries.find { it.value == item }?.key, item, false)
    }

    fun select(holder: SelectableHolder?, item: Item, selected: Boolean) {
        if (selected) {
            items.add(item)
        } else {
            items.remove(item)
        }
        // Number mode refreshes every holder because removing an item shifts later numbers. For
        // example, deselecting A from A,B,C turns B from 1 into 0.
        if (mode == SelectMode.Number) {
            holder?.updateSelection(selected, findIndex(item), true)
            refreshHolders()
        } else {
            holder?.updateSelection(selected, findIndex(item), true)
        }
        notifySelectionListener(item, selected)
    }

    private fun findIndex(item: Item) = items.indexOf(item)

    private fun notifySelectionListener(item: Item, selected: Boolean) {
        selectionListener?.invoke(item, selected)
    }

    /**
     * Only holders whose item is still selected are updated.
     */
    private fun refreshHolders() {
        holderMap.forEach { entry ->
            if (contains(entry.value)) {
                val index = findIndex(entry.value)
                val checked = index != -1
                entry.key.updateSelection(checked, index, true)
            }
        }
    }

    interface SelectableHolder {
        fun updateSelection(checked: Boolean, index: Int, animate: Boolean)
    }

    enum class SelectMode {
        CheckBox, Number
    }
}
