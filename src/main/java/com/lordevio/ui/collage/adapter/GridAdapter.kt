/*
 * Shows each Grid in a preview view and keeps one selected position. A click stores the position,
 * passes that grid to the callback, and moves the highlight from the previously selected holder
 * straight to the clicked one, without rebinding.
 */
package com.lordevio.ui.collage.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.base.state.ItemListAdapter
import com.lordevio.ui.collage.provider.Grid
import com.lordevio.ui.collage.widget.preview.GridPreviewView
import photo.and.video.collage.R

class GridAdapter(layouts: List<Grid>, val callback: (Grid) -> Unit) :
  ItemListAdapter<Grid, GridAdapter.GridViewHolder>() {

  /**
   * This is the holder last bound or clicked as selected, kept so a click can clear its highlight
   * directly.
   */
  private var selectedHolder: GridViewHolder? = null
  var selectedPosition = 0

  init {
    items = layouts
  }

  override fun onBindViewHolder(holder: GridViewHolder, position: Int) {
    // Relies on items set in init; the position indexes that list.
    holder.bind(items!![position])
    val isSelected = position == selectedPosition
    holder.setSelectedState(isSelected)
    if (isSelected) selectedHolder = holder

    holder.itemView.setOnClickListener {
      selectedPosition = position
      callback(items!![position])
      selectedHolder?.setSelectedState(false)
      selectedHolder = holder
      selectedHolder?.setSelectedState(true)
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridViewHolder {
    val v =
      LayoutInflater.from(parent.context).inflate(R.layout.collage_item_layout, parent, false)
    return GridViewHolder(v)
  }

  inner class GridViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The inflated layout's root must be a GridPreviewView, or this cast throws.
     */
    private val preview = itemView as GridPreviewView

    fun bind(layout: Grid) {
      preview.grid = layout
    }

    fun setSelectedState(selected: Boolean) {
      preview.isSelected = selected
    }

  }

}
