/*
 * Shows every CollageOption as a text tab with one selected position. Binding sets the selected or
 * unselected color at once, while a click animates the color change from the previously selected
 * holder to the clicked one. The click stores the position and calls the callback before the
 * animation starts, and selectedOption reads the item at the stored position.
 */
package com.lordevio.ui.collage.adapter

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.base.state.ItemListAdapter
import com.lordevio.ui.collage.enums.CollageOption
import com.lordevio.ui.collage.widget.option.OptionTextView
import photo.and.video.collage.R

class OptionAdapter(context: Context, val callback: (CollageOption) -> Unit) :
  ItemListAdapter<CollageOption, OptionAdapter.OptionViewHolder>() {

  /**
   * Both colors are resolved once from the constructor's context and shared by all holders.
   */
  val selectColor = ContextCompat.getColor(context, R.color.collage_option_select)
  val unselectColor = ContextCompat.getColor(context, R.color.collage_option_unselect)

  init {
    items = CollageOption.values().toList()
  }

  private var selectedHolder: OptionViewHolder? = null
  var selectedPosition = 0

  val selectedOption: CollageOption
    get() = getItem(selectedPosition)

  override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
    holder.bind(position)
    val isSelected = position == selectedPosition
    holder.updateSelection(isSelected)
    // Remembering the selected holder at bind time lets the next click fade it out.
    if (isSelected) selectedHolder = holder

    holder.textView.setOnClickListener {
      selectedPosition = position
      // COLOR stands in if the list is missing.
      val collageOption = items?.get(position) ?: CollageOption.COLOR
      callback(collageOption)
      selectedHolder?.animateSelection(false)
      selectedHolder = holder
      selectedHolder?.animateSelection(true)
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
    val v = LayoutInflater.from(parent.context).inflate(R.layout.options_item, parent, false)
    return OptionViewHolder(v)
  }

  inner class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val textView = itemView.findViewById<OptionTextView>(R.id.title)

    fun bind(position: Int) {
      val collageOption = items?.get(position) ?: CollageOption.COLOR
      textView.text = textView.context.getString(collageOption.titleRes)
    }

    /**
     * Used on clicks, so the text color fades rather than jumps.
     */
    fun animateSelection(selected: Boolean) {
      val color = if (selected) selectColor else unselectColor
      // The "textColor" property drives setTextColor(int), and ArgbEvaluator blends each color
      // channel instead of interpolating the packed int.
      ObjectAnimator.ofInt(textView, "textColor", textView.currentTextColor, color).apply {
        setEvaluator(ArgbEvaluator())
        start()
      }

      textView.setSelectorShow(selected)
    }

    /**
     * Used on bind, so scrolling sets the state instantly without replaying animations.
     */
    fun updateSelection(selected: Boolean) {
      val color = if (selected) selectColor else unselectColor
      textView.setTextColor(color)
      textView.setSelectorShow(selected)
    }
  }
}
