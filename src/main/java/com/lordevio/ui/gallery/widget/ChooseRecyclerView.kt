/*
 * Horizontal list of the chosen items, backed by GalleryChooseAdapter. ItemTouchHelper runs on an
 * ItemTouchCallback over the same adapter, and the adapter's holder-touch callback hands its
 * holder to startDrag to begin a reorder.
 */
package com.lordevio.ui.gallery.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.edit.widget.touch.ItemTouchCallback
import com.lordevio.ui.gallery.adapter.GalleryChooseAdapter

/**
 * The row of chosen videos: drag to reorder, swipe or the cross to remove.
 */
class ChooseRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    val chooseAdapter = GalleryChooseAdapter(context)

    private val touchHelper = ItemTouchHelper(ItemTouchCallback(chooseAdapter))

    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        adapter = chooseAdapter
        touchHelper.attachToRecyclerView(this)
        // The adapter calls this for a holder, and the helper starts dragging that holder straight
        // away.
        chooseAdapter.onHolderTouchListener = { touchHelper.startDrag(it) }
    }
}
