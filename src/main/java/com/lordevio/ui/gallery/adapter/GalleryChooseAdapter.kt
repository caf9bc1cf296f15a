package com.lordevio.ui.gallery.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.util.dimView
import app.util.undimView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.lordevio.ui.base.state.ItemListAdapter
import com.lordevio.ui.base.util.dimenInt
import com.lordevio.ui.common.widget.ListDiffCallback
import com.lordevio.ui.edit.widget.touch.DragListener
import com.lordevio.ui.edit.widget.touch.ItemStateListener
import com.lordevio.ui.gallery.model.MediaItem
import java.util.Collections
import photo.and.video.collage.R

class GalleryChooseAdapter(
    val context: Context
) : ItemListAdapter<MediaItem, GalleryChooseAdapter.ChooseItemViewHolder>(), DragListener {

    private val inflater = LayoutInflater.from(context)
    private val radius = context.dimenInt(R.dimen.gallery_media_choose_radius)
    var onItemClickListener: ((MediaItem) -> Unit)? = null
    var onHolderTouchListener: ((RecyclerView.ViewHolder) -> Unit)? = null
    private var onItemsChangedListener: ((List<MediaItem>) -> Unit)? = null
    override fun onDragStarted() {

    }

    override fun onDragEnded() {

    }

    /**
     * Replaces items with a reordered copy (null treated as empty), then reports the move and the
     * new order.
     * Example: moving 1 to 3 swaps (1,2) then (2,3), so the item lands at 3 and the two items in
     * between shift down one place.
     */
    override fun onItemMoved(fromPosition: Int, toPosition: Int): Boolean {
        val items = (this.items ?: emptyList()).toMutableList()
        // bubble the moved item step by step to its new position
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(items, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(items, i, i - 1)
            }
        }
        this.items = items
        notifyItemMoved(fromPosition, toPosition)
        onItemsChangedListener?.invoke(items)
        return true
    }

    /**
     * Position must be inside the current list, or removeAt throws IndexOutOfBoundsException.
     * Later items shift up one place, and the shorter list is reported.
     */
    override fun onItemSwiped(position: Int) {
        val items = (this.items ?: emptyList()).toMutableList()
        items.removeAt(position)
        this.items = items
        notifyItemRemoved(position)
        onItemsChangedListener?.invoke(items)
    }

    override var items: List<MediaItem>? = null

    override fun onBindViewHolder(holder: ChooseItemViewHolder, position: Int) {
        holder.bindItem(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChooseItemViewHolder {
        val view = inflater.inflate(R.layout.gallery_choose_item, parent, false)
        return ChooseItemViewHolder(view)
    }

    /**
     * A null on either side skips diffing and rebinds everything. Otherwise the diff is computed
     * against the old list before items is replaced, so the dispatched updates match the new
     * contents.
     */
    fun submitItems(items: List<MediaItem>?) {
        val currentItems = this.items
        if (currentItems == null || items == null) {
            this.items = items
            notifyDataSetChanged()
        } else {
            val diff = ListDiffCallback(currentItems, items)
            val diffResult = DiffUtil.calculateDiff(diff)
            this.items = items
            diffResult.dispatchUpdatesTo(this)
        }
    }


    inner class ChooseItemViewHolder(view: View) : RecyclerView.ViewHolder(view), ItemStateListener {

        private val previewView: ImageView = view.findViewById(R.id.preview)
        private val deleteView: View = view.findViewById(R.id.delete)

        /**
         * The touch listener never calls performClick. It returns false instead, so normal click
         * handling still runs.
         */
        @SuppressLint("ClickableViewAccessibility")
        fun bindItem(item: MediaItem) {
            val options = RequestOptions.bitmapTransform(
                MultiTransformation(CenterCrop(), RoundedCorners(radius))
            )

            val request = Glide.with(context)
                .load(item.uri)
                .apply(options)
            // Cross-fade is enabled so a recycled view fades from its previous image to the new
            // one.
            val crossFade = DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()
            request.transition(DrawableTransitionOptions.withCrossFade(crossFade))
            request.into(previewView)

            deleteView.setOnClickListener {
                onItemClickListener?.invoke(item)
            }
            // Reports the holder only on ACTION_DOWN, once per gesture. Returning false leaves the
            // event unconsumed.
            previewView.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    onHolderTouchListener?.invoke(this)
                }
                false
            }
        }

        /**
         * The delete button is dimmed while this holder is selected and restored on clear.
         */
        override fun onItemSelected() {
            deleteView.dimView()
        }

        override fun onItemClear() {
            deleteView.undimView()
        }
    }

    fun setOnItemsChangedListener(listener: ((List<MediaItem>) -> Unit)?) {
        onItemsChangedListener = listener
    }
}
