/*
 * Splits a horizontal spacing among the columns of a grid so the gaps between neighbouring columns
 * are equal, and puts a top gap above every row but the first.
 */
package com.lordevio.v3.project.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class GridSpacingDecoration(
  private val spanCount: Int,
  private val spacing: Int,
  private val topSpacing: Int
) : RecyclerView.ItemDecoration() {
  override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
    val position = parent.getChildAdapterPosition(view)
    val column = position % spanCount

    // With spanCount 3 and spacing 12, the columns get left/right of 0/8, 4/4 and 8/0, so each gap
    // between neighbours adds up to 12.
    outRect.left = column * spacing / spanCount
    outRect.right = spacing - (column + 1) * spacing / spanCount

    // Positions below spanCount form the first row and keep a zero top offset.
    if (position >= spanCount) {
      outRect.top = topSpacing
    }
  }
}
