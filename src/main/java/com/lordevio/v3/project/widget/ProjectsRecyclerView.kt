/*
 * Sets itself up as a grid whose column count comes from an integer resource and attaches
 * GridSpacingDecoration built with that same count.
 */
package com.lordevio.v3.project.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.base.util.dimenInt
import photo.and.video.collage.R

class ProjectsRecyclerView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

  init {
    // The span count is read once and passed to both the layout manager and the decoration; they
    // must agree, or the decoration's column math would not match the real columns.
    val spanCount = resources.getInteger(R.integer.grid_gallery_count)
    layoutManager = GridLayoutManager(context, spanCount)

    // The same vertical spacing dimension serves as both the gap between columns and the gap
    // between rows.
    addItemDecoration(
      GridSpacingDecoration(
        spanCount,
        context.dimenInt(R.dimen.projects_spacing_vertical),
        context.dimenInt(R.dimen.projects_spacing_vertical)
      )
    )
  }
}
