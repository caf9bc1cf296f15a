/*
 * Lays out its children in one horizontal row and attaches a decoration that adds a fixed
 * right-hand gap after each item, sized from the medium dimension.
 */
package com.lordevio.v3.main.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.base.util.dimenInt
import photo.and.video.collage.R

class MainRecyclerView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

  init {
    layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
    addItemDecoration(EndSpacingDecoration(context.dimenInt(R.dimen.medium)))
  }

  /**
   * Only the right offset is ever set, so the gap sits after each item and none before the first.
   */
  class EndSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
      val position = parent.getChildAdapterPosition(view)
      // A zero spacing clears the offsets and skips the position check.
      if (spacing == 0) {
        outRect.setEmpty()
        return
      }
      // Every position below itemCount gets the gap, so with 3 items positions 0, 1 and 2 each get
      // spacing on the right, the last one included.
      if (position < state.itemCount) {
        outRect.set(0, 0, spacing, 0)
      } else outRect.setEmpty()
    }
  }
}
