/*
 * A horizontal RecyclerView that wraps an ItemsAdapter and passes its items, selection, listener
 * and frame segment straight through. A FilterHeaderDecoration is built from every Filter value.
 * The selected position is saved in a Bundle next to the RecyclerView's own state. On restore, the
 * position is reapplied and the adapter's select listener is fired with the restored item, so the
 * owner sees the selection as if it had just been made.
 */
package com.lordevio.ui.tools.widget.bottom

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.core.items.Filter
import com.lordevio.core.items.PackItem
import com.lordevio.ui.common.widget.decoration.FilterHeaderDecoration
import com.lordevio.ui.edit.player.Segment
import com.lordevio.ui.tools.widget.bottom.adapter.ItemsAdapter
import com.lordevio.ui.base.util.dimen
import photo.and.video.collage.R

class ItemsRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {


    private val adapter = ItemsAdapter(context)

    fun setListener(listener: ((PackItem) -> Unit)?) {
        this.adapter.setListener(listener)
    }

    fun setItems(list: List<PackItem>) {
        adapter.setItems(list)
    }

    fun refreshItems() {
        adapter.refresh()
    }

    fun getSelected(): PackItem? {
        return adapter.getSelected()
    }


    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        setAdapter(adapter)
        // The decoration always receives the whole Filter enum, even when this panel shows frames
        // or stickers.
        addItemDecoration(
            FilterHeaderDecoration(
                Filter.values().asList(), context.dimen(
                    R.dimen.normal
                )
            )
        )
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // States not produced by onSaveInstanceState go straight to the base class.
        if (state !is Bundle) {
            super.onRestoreInstanceState(state)
            return
        }
        // Bundle.getInt returns 0 when the key is missing.
        val position = state.getInt("position")

        adapter.setPosition(position)
        adapter.getSelected()?.let {
            // Firing the listener tells the owner about the restored selection, just as a user tap
            // would.
            adapter.selectListener?.invoke(it)
        }
        super.onRestoreInstanceState(state.getParcelable("superState"))
    }

    override fun onSaveInstanceState(): Parcelable? {
        return Bundle().apply {
            // These keys must match the ones read in onRestoreInstanceState.
            putParcelable("superState", super.onSaveInstanceState())
            putInt("position", adapter.getPosition())
        }
    }


    fun setFrameSegment(segment: Segment?) {
        adapter.setFrameSegment(segment)
    }
}
