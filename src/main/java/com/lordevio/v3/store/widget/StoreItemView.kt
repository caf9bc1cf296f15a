/*
 * Shows one pack item, a Filter or a Frame, as a card with a title and a preview image loaded
 * through Glide. The constructor inflates the store_item layout into this view, and later calls
 * reach its children through findCachedView. bind stores the item and loads the image, and
 * updateStyle or setStyle picks the title's colors and background. The ripple child takes the
 * click listener and the selected state, and onClick passes the last bound item to callback.
 */
package com.lordevio.v3.store.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.lordevio.core.items.Filter
import com.lordevio.core.items.Frame
import com.lordevio.core.items.PackItem
import com.lordevio.ui.base.util.dimenInt
import com.lordevio.ui.edit.player.Segment
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import photo.and.video.collage.R

class StoreItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Chooses the title text color and background drawable in setStyle.
     */
    enum class ItemStyle {
        Solid, Gradient, Original
    }

    private val cornerRadius: Int = context.dimenInt(R.dimen.item_radius)

    private val solidTextColor = ContextCompat.getColor(context, R.color.item_solid_text)
    private val gradientTextColor = ContextCompat.getColor(context, R.color.item_gradient_text)
    private val originalTextColor = ContextCompat.getColor(context, R.color.item_original_text)
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Last item given to bind; onClick does nothing until bind has run.
     */
    private var item: PackItem? = null

    var callback: ((PackItem) -> Unit)? = null
        private set

    init {
        inflate(context, R.layout.store_item, this)
    }

    /**
     * A Filter with a non-null pack is Gradient even if it equals Filter.Original, because that
     * check comes first; types other than Filter and Frame fall back to Solid.
     */
    fun updateStyle(item: PackItem) {
        setStyle(
                when (item) {
                    is Filter ->
                        if (item.pack != null) ItemStyle.Gradient
                        else if (item == Filter.Original) ItemStyle.Original
                        else ItemStyle.Solid
                    is Frame -> {
                        if (item == Frame.Original) ItemStyle.Original else ItemStyle.Solid
                    }
                    else -> ItemStyle.Solid
                }
        )
    }

    /**
     * For a Filter, resId wins over segment when it is not -1, and with neither the preview uses
     * R.drawable.normal; for a Frame both are ignored and previewRes is loaded. For any other
     * PackItem only the title changes and the image view keeps what it last showed.
     */
    fun bind(item: PackItem, segment: Segment? = null, resId: Int = -1) {
        this.item = item

        val title: TextView = findCachedView<AppCompatTextView>(R.id.title)
        title.text = item.title

        if (item is Filter) {
            val appliedTransform: MultiTransformation<Bitmap>

            val centerCrop: Transformation<Bitmap> = CenterCrop()
            val cornerTransform: Transformation<Bitmap> = RoundedCornersTransformation(cornerRadius, 0, RoundedCornersTransformation.CornerType.TOP)

            // Cropping runs first so the filter and the rounding act on the cropped bitmap;
            // rounding comes last, so the corners are cut from the filtered result.
            // Filter.Original skips the filter step.
            appliedTransform = if (item != Filter.Original) {
                val filterTransform = item.builder().build()
                MultiTransformation(centerCrop, filterTransform, cornerTransform)
            } else {
                MultiTransformation(centerCrop, cornerTransform)
            }

            // A var because the segment branch below adds the frame time before .apply(options)
            // reads it; a segment starting at 2500 ms asks for frame 2,500,000.
            var options = RequestOptions.bitmapTransform(appliedTransform)
                    .placeholder(R.drawable.store_item_image_placeholder)

            val factory = DrawableCrossFadeFactory.Builder()
                    .setCrossFadeEnabled(true)
                    .build()

            val pendingRequest: RequestBuilder<Drawable> = Glide.with(context)
                    .run {
                        when {
                            resId != -1 -> load(resId)
                            segment != null -> {
                                // Decodes the video frame at the segment's start time instead of
                                // the first frame. Glide takes the time in microseconds.
                                options = options.frame(segment.startMs * 1000)
                                load(segment.source.uri)
                            }
                            else -> load(R.drawable.normal)
                        }
                    }
                    .apply(options)
                    .transition(DrawableTransitionOptions.with(factory))

            // Calling into on the same ImageView lets Glide replace any earlier request for it
            // when the view is bound again.
            pendingRequest.into(findCachedView<ImageView>(R.id.image))
        } else if (item is Frame) {
            val centerCrop: Transformation<Bitmap> = CenterCrop()
            val cornerTransform: Transformation<Bitmap> = RoundedCornersTransformation(cornerRadius, 0, RoundedCornersTransformation.CornerType.TOP)
            val appliedTransform = MultiTransformation(centerCrop, cornerTransform)
            val options = RequestOptions.bitmapTransform(appliedTransform)
                    .placeholder(R.drawable.store_item_image_placeholder)

            val factory = DrawableCrossFadeFactory.Builder()
                    .setCrossFadeEnabled(true)
                    .build()

            Glide.with(context)
                    .load(item.previewRes)
                    .apply(options)
                    .transition(DrawableTransitionOptions.with(factory))
                    .into(findCachedView<ImageView>(R.id.image))
        }
    }

    /**
     * The clicked view is ignored; with no bound item or no callback nothing happens.
     */
    override fun onClick(v: View?) {
        item?.let { callback?.invoke(it) }
    }

    /**
     * Listeners go to the ripple child, not to this view, so touches on the card are handled
     * there.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        findCachedView<View>(R.id.ripple).setOnClickListener(l)
    }

    /**
     * Copies the state to the ripple child so both carry the same selected flag.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        findCachedView<View>(R.id.ripple).isSelected = selected
    }

    fun setStyle(itemStyle: ItemStyle) {
        when (itemStyle) {
            ItemStyle.Solid -> {
                findCachedView<AppCompatTextView>(R.id.title).setTextColor(solidTextColor)
                findCachedView<AppCompatTextView>(R.id.title).setBackgroundResource(R.drawable.store_item_solid_bottom)
            }
            ItemStyle.Gradient -> {
                findCachedView<AppCompatTextView>(R.id.title).setTextColor(gradientTextColor)
                findCachedView<AppCompatTextView>(R.id.title).setBackgroundResource(R.drawable.store_item_gradient_bottom)
            }
            ItemStyle.Original -> {
                findCachedView<AppCompatTextView>(R.id.title).setTextColor(originalTextColor)
                findCachedView<AppCompatTextView>(R.id.title).setBackgroundResource(R.drawable.store_item_original_bottom)
            }
        }
    }

    // Looks up a child view by id once and keeps it for later calls; the cache is created on first use.
    fun <V : View> findCachedView(id: Int): V {
        // getOrPut also calls findViewById again when the stored value is null, so an id missing
        // from the layout is never remembered as missing.
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        return cache.getOrPut(id) {
            findViewById<View>(id)
        } as V
    }
}
