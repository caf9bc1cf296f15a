/*
 * Shows a list of Feature entries as cards in a RecyclerView, with Feature.Pro drawn from a
 * premium layout and every other entry from the store item layout. getItemViewType returns the
 * enum ordinal, onCreateViewHolder turns that ordinal back into a layout choice, and the view
 * holder's bind fills the title, description, click handling and a Glide-loaded image. The item
 * list is set once from the constructor argument, and onItemClick is read on each bind and again
 * on each click.
 */
package com.lordevio.v3.main.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.lordevio.core.items.Feature
import com.lordevio.core.items.FilterPack
import com.lordevio.core.items.FontPack
import com.lordevio.ui.App
import com.lordevio.ui.base.state.ItemListAdapter
import com.lordevio.ui.base.util.dimenInt
import photo.and.video.collage.R

class FeatureAdapter(
  val context: Context,
  packs: List<Feature>
) : ItemListAdapter<Feature, FeatureAdapter.FeatureViewHolder>() {
  private val inflater = LayoutInflater.from(context)
  var onItemClick: ((Feature) -> Unit)? = null

  /**
   * items is filled here so getItem works as soon as the adapter is attached.
   */
  init {
    items = packs
  }

  /**
   * The ordinal doubles as the view type, so Pro cards and pack cards are never recycled into each
   * other's layout.
   */
  override fun getItemViewType(position: Int): Int {
    return getItem(position).ordinal
  }

  override fun onBindViewHolder(holder: FeatureViewHolder, position: Int) =
    holder.bind(getItem(position))

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeatureViewHolder {
    val layout: Int
    // Only the Pro ordinal selects the premium layout; all other ordinals share the store item
    // layout, and both layouts must contain the image, title and description ids the view holder
    // looks up.
    if (viewType == Feature.Pro.ordinal) {
      layout = R.layout.main_store_premium
    } else {
      layout = R.layout.main_store_item
    }
    val view = inflater.inflate(layout, parent, false)
    return FeatureViewHolder(view)
  }

  inner class FeatureViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val image: ImageView = view.findViewById(R.id.image)
    private val title: TextView = view.findViewById(R.id.title)
    private val description: TextView = view.findViewById(R.id.description)

    fun bind(feature: Feature) {
      if (feature == Feature.Pro) {
        // Restricted status is checked on every bind, so rebinding after it changes swaps the
        // premium card text.
        if (App.purchaseManager().isRestricted()) {
          title.text = context.getString(R.string.mainpage_premium_card_premium_title)
          description.text = context.getString(R.string.mainpage_premium_card_premium_subtitle)
        } else {
          title.text = context.getString(R.string.mainpage_premium_card_title)
          description.text = context.getString(R.string.mainpage_premium_card_subtitle)
        }
      } else {
        // A null pack yields an empty title instead of leaving the text from a recycled card.
        title.text = feature.pack?.title ?: ""
        val pack = feature.pack
        if (pack is FilterPack) {
          // The count goes in twice: once to pick the plural form and once as the format argument,
          // so a pack with 12 filters picks the form for 12 and prints 12.
          description.text =
            context.resources.getQuantityString(R.plurals.number_of_filters, pack.items.size, pack.items.size)
        } else if (pack is FontPack) {
          description.text =
            context.resources.getQuantityString(R.plurals.number_of_fonts, pack.items.size, pack.items.size)
        } else {
          // Packs that are neither filter nor font packs get an empty description rather than
          // stale text from a recycled view.
          description.text = ""
        }
      }
      // The listener is cleared when no callback is set because view holders are reused; the
      // lambda reads onItemClick again at click time, so a callback set to null afterwards is
      // simply skipped.
      if (onItemClick != null) {
        itemView.setOnClickListener {
          onItemClick?.invoke(feature)
        }
      } else {
        itemView.setOnClickListener(null)
      }

      // CenterCrop runs before RoundedCorners, so the corners are rounded on the cropped bitmap;
      // the placeholder shows until the image arrives and then cross-fades out.
      val options = RequestOptions.bitmapTransform(MultiTransformation(
        CenterCrop(),
        RoundedCorners(this@FeatureAdapter.context.dimenInt(R.dimen.main_store_item_radius))
      )).placeholder(R.drawable.store_pack_placeholder_image)
      val transition = DrawableCrossFadeFactory.Builder()
        .setCrossFadeEnabled(true)
        .build()
      Glide.with(this@FeatureAdapter.context)
        .load(feature.imageRes)
        .apply(options)
        .transition(DrawableTransitionOptions.withCrossFade(transition))
        .into(image)
    }
  }
}
