/*
 * Lists every CollageImage constant in declaration order as an icon, and sends the tapped one to
 * the callback. No selection state is kept, so each bind only sets the icon and the click
 * listener.
 */
package com.lordevio.ui.collage.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.base.state.ItemListAdapter
import com.lordevio.ui.collage.enums.CollageImage
import photo.and.video.collage.R

class IconAdapter(private val callback: (CollageImage) -> Unit) :
  ItemListAdapter<CollageImage, IconAdapter.IconViewHolder>() {

  init {
    items = CollageImage.values().toList()
  }

  override fun onBindViewHolder(holder: IconViewHolder, position: Int) = holder.bind(position)

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconViewHolder {
    val v = LayoutInflater.from(parent.context).inflate(R.layout.collage_item_image, parent, false)
    return IconViewHolder(v)
  }

  inner class IconViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val imageView = itemView.findViewById<ImageView>(R.id.image)

    fun bind(position: Int) {
      val image = items?.get(position)
      // With no item at this position, resource id 0 is passed instead of an icon.
      imageView.setImageResource(image?.iconRes ?: 0)
      // A tap on a position with no item does nothing.
      itemView.setOnClickListener { image?.let(callback) }
    }
  }

}
