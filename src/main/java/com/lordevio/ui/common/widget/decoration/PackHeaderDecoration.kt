package com.lordevio.ui.common.widget.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Sets a horizontal list's items apart by [spacing] where a new pack begins, so each pack reads
 * as a section. [packs] holds the pack of each adapter position.
 */
open class PackHeaderDecoration(
    private val packs: List<Any?>,
    private val spacing: Float
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position in 1 until packs.size && packs[position] != packs[position - 1]) {
            outRect.left = spacing.toInt()
        }
    }
}
