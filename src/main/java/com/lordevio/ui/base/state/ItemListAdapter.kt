/*
 * Base RecyclerView adapter over a nullable list, where null counts as empty.
 */
package com.lordevio.ui.base.state

import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.Delegates

abstract class ItemListAdapter<M : Any, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    open var items: List<M>? by Delegates.observable<List<M>?>(null) { _, _, _ ->
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items?.size ?: 0

    /**
     * Throws when items is null.
     */
    fun getItem(position: Int): M = items?.get(position)!!
}
