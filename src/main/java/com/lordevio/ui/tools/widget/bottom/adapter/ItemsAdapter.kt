/*
 * A RecyclerView adapter that builds each pack item tile in code: a rounded preview with a lock
 * overlay, and a one-line title. It tracks a single selected index and highlights that tile with
 * full alpha and a white stroke. Taps update the selection through setPosition and then report the
 * item, while setPosition called from code only redraws. setFrameSegment supplies the video that
 * the tiles of items that are neither frames nor stickers take their preview from.
 */
package com.lordevio.ui.tools.widget.bottom.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lordevio.core.items.Frame
import com.lordevio.core.items.PackItem
import com.lordevio.core.items.Sticker
import com.lordevio.ui.base.util.dpToPxInt
import com.lordevio.ui.edit.player.Segment
import photo.and.video.collage.R

/**
 * Filters, frames or stickers as tiles: preview, title and a lock mark on items that are not
 * available. A tap selects the item and reports it through selectListener.
 */
class ItemsAdapter(private val context: Context) : RecyclerView.Adapter<ItemsAdapter.ItemHolder>() {

    private var items: List<PackItem> = emptyList()
    /**
     * -1 means no selection. getSelected then returns null, and no tile is highlighted.
     */
    private var position: Int = -1
    private var segment: Segment? = null

    /** Told of every selection made by a tap (and of a restored one). */
    var selectListener: ((PackItem) -> Unit)? = null

    fun setListener(listener: ((PackItem) -> Unit)?) {
        selectListener = listener
    }

    fun setItems(list: List<PackItem>) {
        // A list equal to the current one is ignored, which avoids a full rebind.
        if (list != items) {
            items = list
            // An index beyond the new list is cleared. For example, with index 5 selected, a new
            // three-item list resets it to -1, while index 2 would be kept even though it may now
            // point to a different item.
            if (position >= list.size) position = -1
            notifyDataSetChanged()
        }
    }

    /** Rebinds every tile, e.g. after a purchase unlocked items. */
    fun refresh() {
        notifyDataSetChanged()
    }

    fun getSelected(): PackItem? = items.getOrNull(position)

    fun getPosition(): Int = position

    fun setPosition(position: Int) {
        val old = this.position
        this.position = position
        // Rebinds only the old and new tiles, skipping indices outside the list, such as -1.
        if (old != position) {
            if (old in items.indices) notifyItemChanged(old)
            if (position in items.indices) notifyItemChanged(position)
        }
    }

    /** The video part that filter previews are made from. */
    fun setFrameSegment(segment: Segment?) {
        this.segment = segment
        // Every preview may depend on the segment, so all tiles are rebound.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        // The tile is 64dp wide, plus 8dp for the 4dp padding on each side.
        val size = 64.dpToPxInt()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(4.dpToPxInt(), 4.dpToPxInt(), 4.dpToPxInt(), 4.dpToPxInt())
            layoutParams = RecyclerView.LayoutParams(size + 8.dpToPxInt(), ViewGroup.LayoutParams.MATCH_PARENT)
        }
        val frame = FrameLayout(context)
        val preview = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        val lock = TextView(context).apply {
            text = "\uD83D\uDD12"
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
        }
        frame.addView(preview, FrameLayout.LayoutParams(size, size))
        // Added after the preview and at the same size, so the lock is drawn over it.
        frame.addView(lock, FrameLayout.LayoutParams(size, size))
        val title = TextView(context).apply {
            setTextColor(Color.WHITE)
            textSize = 11f
            gravity = Gravity.CENTER
            maxLines = 1
        }
        root.addView(frame, LinearLayout.LayoutParams(size, size))
        root.addView(title, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return ItemHolder(root, preview, title, lock)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        holder.lock.visibility = if (item.isAvailable()) TextView.GONE else TextView.VISIBLE
        // Tiles that are not selected are dimmed to 0.7 alpha.
        holder.itemView.alpha = if (position == this.position) 1f else 0.7f
        // A fresh background is made on every bind, so a recycled tile never keeps the stroke of
        // an earlier selection.
        holder.preview.background = GradientDrawable().apply {
            setColor(0xFF2C2C36.toInt())
            cornerRadius = 6.dpToPxInt().toFloat()
            if (position == this@ItemsAdapter.position) setStroke(2.dpToPxInt(), Color.WHITE)
        }
        // Frames use a bundled resource and stickers load their url. Any other item shows a frame
        // of the segment's source at startMs * 1000, since Glide's frameOf takes microseconds.
        // With no segment set, it shows the filters icon.
        when (item) {
            is Frame -> holder.preview.setImageResource(item.previewRes)
            is Sticker -> Glide.with(context).load(item.url).into(holder.preview)
            else -> segment?.let {
                // Filter tiles show the segment's first frame under the filter's title.
                Glide.with(context).load(it.source.uri)
                    .apply(RequestOptions.frameOf(it.startMs * 1000).placeholder(R.drawable.ic_tool_filters))
                    .into(holder.preview)
            } ?: holder.preview.setImageResource(R.drawable.ic_tool_filters)
        }
        holder.itemView.setOnClickListener {
            // The position is read when the tap happens rather than when the tile was bound,
            // because items may have moved since. A holder that is no longer in the list, with a
            // position of -1, is ignored.
            val index = holder.adapterPosition
            if (index in items.indices) {
                setPosition(index)
                selectListener?.invoke(items[index])
            }
        }
    }

    class ItemHolder(
        itemView: LinearLayout,
        val preview: ImageView,
        val title: TextView,
        val lock: TextView
    ) : RecyclerView.ViewHolder(itemView)
}
