/*
 * Lists every BackgroundTexture constant in declaration order, each cell showing a drawable the
 * texture creates on that bind. Tapping a cell passes its texture to the callback, and no
 * selection is tracked.
 */
package com.lordevio.ui.collage.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.base.state.ItemListAdapter
import com.lordevio.ui.collage.enums.BackgroundTexture
import photo.and.video.collage.R

class ImageAdapter(private val callback: (BackgroundTexture) -> Unit) :
  ItemListAdapter<BackgroundTexture, ImageAdapter.ImageViewHolder>() {

  init {
    items = BackgroundTexture.values().toList()
  }

  override fun onBindViewHolder(holder: ImageViewHolder, position: Int) = holder.bind(position)

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
    val v = LayoutInflater.from(parent.context).inflate(R.layout.collage_item_image, parent, false)
    return ImageViewHolder(v)
  }

  inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val imageView = itemView.findViewById<ImageView>(R.id.image)

    fun bind(position: Int) {
      val texture = items?.get(position)
      // With no texture at this position, the view is left exactly as an earlier bind set it.
      if (texture != null) {
        imageView.setImageDrawable(texture.createDrawable())
        itemView.setOnClickListener { callback(texture) }
      }
    }
  }

}
