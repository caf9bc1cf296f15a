/*
 * Shows rows of a media cursor, built from the media type's query, as tiles: each row becomes a
 * MediaItem bound to a rounded, center-cropped Glide preview, with a formatted duration for
 * videos. When a SelectionManager is given, its mode picks the tile layout, and it takes over
 * clicks and the checked or numbered look through the SelectableHolder callback. Without one, a
 * plain layout is used and a tap on the tile goes to onItemClickListener.
 */
package com.lordevio.ui.gallery.adapter

import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.log.TimeFormatter
import app.util.setGone
import app.util.setVisible
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.lordevio.ui.base.state.BaseCursorAdapter
import com.lordevio.ui.base.util.dimenInt
import com.lordevio.ui.common.widget.AnimatedCheckableView
import com.lordevio.ui.gallery.model.MediaItem
import com.lordevio.ui.gallery.model.MediaType
import com.lordevio.ui.gallery.widget.MediaNumCheckBoxView
import photo.and.video.collage.R

class MediaCursorAdapter(
    val context: Context,
    private val mediaType: MediaType,
    val selectManager: SelectionManager<MediaItem>? = null
) : BaseCursorAdapter<MediaCursorAdapter.MediaViewHolder>(mediaType.query(context)) {

    private val inflater = LayoutInflater.from(context)
    private val radius = context.dimenInt(R.dimen.gallery_media_radius)
    var onItemClickListener: ((MediaItem) -> Unit)? = null

    override fun bindViewHolder(viewHolder: MediaViewHolder, cursor: Cursor) {
        viewHolder.bindItem(MediaItem.fromCursor(cursor, mediaType))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder {
        val view = inflater.inflate(
            when (selectManager?.mode) {
                SelectionManager.SelectMode.Number -> R.layout.gallery_media_item_multi_num
                SelectionManager.SelectMode.CheckBox -> R.layout.gallery_media_item_multi_check
                else -> R.layout.gallery_media_item
            }, parent, false
        )
        return MediaViewHolder(view)
    }

    inner class MediaViewHolder(view: View) : RecyclerView.ViewHolder(view),
        SelectionManager.SelectableHolder {

        /**
         * index is the item's place in the selection, or -1 when it is not selected.
         */
        override fun updateSelection(checked: Boolean, index: Int, animated: Boolean) {
            checkedView?.setCheckedAnimated(checked, animated)
            numberView?.setSelectedIndex(index)
        }

        private val previewView: ImageView = view.findViewById(R.id.preview)
        /**
         * Looked up as nullable because a layout may lack this view; the safe calls in
         * updateSelection then skip it.
         */
        private val checkedView = view.findViewById<AnimatedCheckableView?>(R.id.checked)
        private val numberView = view.findViewById<MediaNumCheckBoxView?>(R.id.number)
        private val durationView: TextView = view.findViewById(R.id.duration)

        fun bindItem(item: MediaItem) {
            // Both branches are needed because holders are reused: without setGone a photo tile
            // could keep the duration of a video shown in it earlier.
            if (item.type == MediaType.Video) {
                durationView.setVisible()
                durationView.text = TimeFormatter.formatDuration(item.duration)
            } else {
                durationView.setGone()
            }

            // bindHolder returns Unit, never null, so the plain click listener is set only when
            // selectManager itself is null.
            selectManager?.bindHolder(this, item)
                ?: itemView.setOnClickListener { onItemClickListener?.invoke(item) }


            // Cropping to fill the tile comes before rounding, so the corners are cut on the final
            // bounds.
            val options = RequestOptions.bitmapTransform(
                MultiTransformation(CenterCrop(), RoundedCorners(radius))
            )

            val request = Glide.with(context)
                .load(item.uri)
                .apply(options)

            val crossFade = DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()
            request.transition(DrawableTransitionOptions.withCrossFade(crossFade))
            request.into(previewView)
        }
    }
}
