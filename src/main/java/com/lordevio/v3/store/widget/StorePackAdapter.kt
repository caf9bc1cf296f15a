/*
 * Feeds a RecyclerView with item packs from the inherited items list, using two row types. The
 * EmptyItemPack entry gets the store_pack_promo layout and a PromoViewHolder, and every other pack
 * gets the itemLayout passed in and a PackViewHolder. Both holders load storeImage with rounded
 * corners and the given placeholder, and a tap on the image hands the pack to clickListener.
 */
package com.lordevio.v3.store.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import app.util.TextStyleUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.lordevio.core.items.EmptyItemPack
import com.lordevio.core.items.FontPack
import com.lordevio.core.items.ItemPack
import com.lordevio.ui.base.state.ItemListAdapter
import com.lordevio.ui.base.util.dimenInt
import com.lordevio.ui.base.util.displayWidth
import photo.and.video.collage.R

class StorePackAdapter(
    val context: Context,
    @DrawableRes val placeholder: Int,
    @LayoutRes private val itemLayout: Int
) : ItemListAdapter<ItemPack<*>, StorePackAdapter.BaseViewHolder>() {


    private val inflater: LayoutInflater = LayoutInflater.from(context)
    val radius = context.dimenInt(R.dimen.store_pack_radius)
    /**
     * Row width used to scale font pack images: displayWidth() minus store_padding_start_end on
     * both sides, e.g. 1080 - 2 × 48 = 984.
     */
    var itemWidth = context.displayWidth() - context.dimenInt(R.dimen.store_padding_start_end) * 2
        private set

    var clickListener: ((ItemPack<*>) -> Unit)? = null


    // View type 1 marks the promo entry, 0 a regular pack
    override fun getItemViewType(position: Int): Int {
        // Compared with ==, so only an item equal to EmptyItemPack gets the promo row.
        return if (items!![position] == EmptyItemPack) 1 else 0
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.bind(items!![position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Any view type other than 1 builds a regular pack row.
        return if (viewType != 1) {
            val view = inflater.inflate(itemLayout, parent, false)
            PackViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.store_pack_promo, parent, false)
            PromoViewHolder(view)
        }
    }


    inner class PackViewHolder(view: View) : BaseViewHolder(view) {
        private val titleView: TextView = view.findViewById(R.id.title)
        private val subtitleView: TextView = view.findViewById(R.id.subtitle)

        @SuppressLint("SetTextI18n")
        private fun bindSubtitle(text: String, pack: ItemPack<*>) {
            val price = pack.price
            if (pack.inApp != null && !pack.isAvailable() && !price.isNullOrBlank()) {
                subtitleView.text = TextStyleUtils.applyColor(price + " " + text, price, android.R.color.white)
            } else {
                subtitleView.text = text
            }
        }

        override fun bind(pack: ItemPack<*>) {
            titleView.text = pack.title
            val subtitle = context.getString(R.string.number_of_items, pack.count)
            bindSubtitle(subtitle, pack)
            imageView.setOnClickListener { clickListener?.invoke(pack) }
            // A width or height of -1 means the pack has no stored image size, so the row takes
            // the wrap_content path.
            val hasSize = pack.storeImageWidth != -1 && pack.storeImageHeight != -1
            if (pack is FontPack && hasSize) {
                // Scales the stored size to the row width: a 1000 × 300 image with itemWidth 984
                // gives a factor of 0.984 and a height of 295.
                val resizeFactor = itemWidth.toFloat() / pack.storeImageWidth
                val newHeight = (pack.storeImageHeight * resizeFactor).toInt()
                itemView.apply {
                    val lp = layoutParams
                    lp.height = newHeight
                    layoutParams = lp
                }
            } else {
                // A recycled holder may still carry a font pack's height.
                itemView.layoutParams = itemView.layoutParams.apply { height = ViewGroup.LayoutParams.WRAP_CONTENT }
            }
            bindImage(pack.storeImage)
        }
    }

    inner class PromoViewHolder(view: View) : BaseViewHolder(view) {
        override fun bind(promo: ItemPack<*>) {
            // Only the image is bound and made clickable in the promo row.
            imageView.setOnClickListener { clickListener?.invoke(promo) }
            bindImage(promo.storeImage)
        }
    }


    abstract inner class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.image)

        abstract fun bind(pack: ItemPack<*>)

        @SuppressLint("CheckResult")
        protected fun bindImage(model: Any) {
            // Each bind builds fresh options: corners rounded by radius, the placeholder shown
            // while loading, then a cross-fade to the loaded image.
            val options = RequestOptions.bitmapTransform(MultiTransformation(RoundedCorners(radius)))
                .placeholder(placeholder)
            val factory = DrawableCrossFadeFactory.Builder()
                .setCrossFadeEnabled(true)
                .build()
            Glide.with(context)
                .load(model)
                .apply(options)
                .transition(DrawableTransitionOptions.with(factory))
                .into(imageView)
        }
    }
}
