/*
 * Adds frameSpacing to the right of an item view tagged as last, except for the final data item.
 * With 5 data items the adapter holds 7 entries, so position 5 is skipped.
 */
package com.lordevio.ui.edit.widget.adapter

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.base.util.dimenInt
import photo.and.video.collage.R

class FrameSpacingDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val frameSpacing = context.dimenInt(R.dimen.edit_frame_spacing)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView,
                             state: RecyclerView.State) {
        // position of the last data item, before the trailing spacing item
        val lastPosition = (parent.adapter?.itemCount ?: 0) - 2
        val position = parent.getChildAdapterPosition(view)
        if (position != lastPosition) {
            (view.getTag(R.id.frame_is_last) as? Boolean)?.let {
                if (it) outRect.right = frameSpacing
            }
        }
    }
}
