/*
 * Base RecyclerView adapter that shows either the search results or a single progress, empty or
 * error row, chosen by state. getItemCount and getItemViewType both switch on state,
 * onCreateViewHolder maps the view type to the matching factory, and onBindViewHolder casts the
 * holder and calls the matching bind hook. Progress and empty binding default to doing nothing.
 * Setting state or searchItems refreshes the whole list.
 */
package com.lordevio.ui.base.state

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.Delegates

abstract class StatefulListAdapter<Item, ItemHolder : RecyclerView.ViewHolder, ProgressHolder : RecyclerView.ViewHolder,
    EmptyHolder : RecyclerView.ViewHolder, ErrorHolder : RecyclerView.ViewHolder> :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var searchItems: List<Item>? by Delegates.observable<List<Item>?>(null) { _, _, _ ->
        if (state == LoadState.Search) {
            notifyDataSetChanged()
        }
    }
    var state: LoadState by Delegates.observable(LoadState.Loading) { _, old, new ->
        if (old != new) {
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == ViewType.Item.viewType) {
            // The Item type occurs only in Search, where the count equals searchItems' size, so
            // the list is non-null and position is in range.
            bindItem(holder as ItemHolder, searchItems!![position], position)
        } else if (viewType == ViewType.Empty.viewType) {
            bindEmpty(holder as EmptyHolder, position)
        } else if (viewType == ViewType.Progress.viewType) {
            bindProgress(holder as ProgressHolder, position)
        } else if (viewType == ViewType.Error.viewType) {
            bindError(holder as ErrorHolder, position)
        }
    }

    abstract fun bindItem(holder: ItemHolder, item: Item?, position: Int)
    abstract fun bindError(holder: ErrorHolder, position: Int)
    open fun bindProgress(holder: ProgressHolder, position: Int) {}
    open fun bindEmpty(holder: EmptyHolder, position: Int) {}

    override fun getItemCount(): Int {
        return when (state) {
            LoadState.Search -> searchItems?.size ?: 0
            // Non-Search states use their view type's spanSize as the row count, which is 1 for
            // each, so Loading shows exactly one progress row.
            LoadState.Loading -> ViewType.Progress.spanSize
            LoadState.Error -> ViewType.Error.spanSize
            LoadState.Empty -> ViewType.Empty.spanSize
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (state) {
            LoadState.Loading -> ViewType.Progress.viewType
            LoadState.Search -> ViewType.Item.viewType
            LoadState.Empty -> ViewType.Empty.viewType
            LoadState.Error -> ViewType.Error.viewType
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            ViewType.Item.viewType -> createItemHolder(inflater, parent)
            ViewType.Progress.viewType -> createProgressHolder(inflater, parent)
            ViewType.Empty.viewType -> createEmptyHolder(inflater, parent)
            ViewType.Error.viewType -> createErrorHolder(inflater, parent)
            else -> throw IllegalArgumentException()
        }
    }

    abstract fun createItemHolder(inflater: LayoutInflater, parent: ViewGroup): ItemHolder
    abstract fun createProgressHolder(inflater: LayoutInflater, parent: ViewGroup): ProgressHolder
    abstract fun createEmptyHolder(inflater: LayoutInflater, parent: ViewGroup): EmptyHolder
    abstract fun createErrorHolder(inflater: LayoutInflater, parent: ViewGroup): ErrorHolder

    enum class ViewType(val viewType: Int, val spanSize: Int) {
        Item(0, 1), Empty(1, 1), Progress(2, 1), Error(3, 1)
    }

    enum class LoadState {
        Search, Loading, Empty, Error
    }
}
