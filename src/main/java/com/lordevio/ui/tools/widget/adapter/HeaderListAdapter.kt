/*
 * Displays a RecyclerView list of model items followed by one trailing header row, while
 * subclasses supply the list, both holder kinds and their binding. View type 0 marks the header
 * and 1 an item, and that same type picks both the holder to create and the bind method, so the
 * holder casts rely on this pairing.
 */
package com.lordevio.ui.tools.widget.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class HeaderListAdapter<M, ItemHolder : RecyclerView.ViewHolder, HeaderHolder : RecyclerView.ViewHolder> :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // One extra position for the header, which is shown last.
    override fun getItemCount(): Int {
        return (getItems()?.size ?: 0) + 1
    }

    override fun getItemViewType(position: Int): Int {
        // With three items itemCount is 4, so position 3 gets type 0 (header) and positions 0 to 2
        // get type 1.
        return if (position == itemCount - 1) {
            0
        } else {
            1
        }
    }

    fun getItem(position: Int): M {
        // Only valid for item positions while getItems() returns a list; a null list throws here.
        val list = getItems()!!
        return list[toListPosition(position)]
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == 0) {
            bindHeader(holder as HeaderHolder, position)
        } else {
            bindItem(holder as ItemHolder, position, toListPosition(position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> createHeaderHolder(parent, viewType)
            else -> createItemHolder(parent, viewType)
        }
    }

    /**
     * Identity by default because the header follows every item, so adapter positions 0 to n-1
     * already equal list indices.
     */
    open fun toListPosition(position: Int) = position

    abstract fun getItems(): List<M>?

    abstract fun bindHeader(holder: HeaderHolder, position: Int)

    abstract fun createHeaderHolder(parent: ViewGroup, viewType: Int): HeaderHolder

    abstract fun bindItem(holder: ItemHolder, position: Int, listPosition: Int)

    abstract fun createItemHolder(parent: ViewGroup, viewType: Int): ItemHolder

}
