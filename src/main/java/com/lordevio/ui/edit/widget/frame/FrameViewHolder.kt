/*
 * Binds a frame thumbnail for a plain strip: bind tags the view with the model, sizes it and loads
 * the frame through Glide. The holder's view must be the ImageView made by Factory.create, because
 * the root is cast to ImageView.
 */
package com.lordevio.ui.edit.widget.frame

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import photo.and.video.collage.R

class FrameViewHolder(
        private val root: View
) : RecyclerView.ViewHolder(root) {
    private val imageView = root as ImageView

    fun bind(model: FrameModel, onClick: ((FrameModel) -> Unit)?) {
        root.setTag(R.id.frame_is_segment, model.isSegment)
        root.setTag(R.id.frame_is_last, model.isLast)
        // The whole model is stored on the view so it can be read back from the view alone.
        root.setTag(R.id.frame_model, model)

        val options = RequestOptions()
            .frame(model.frameTimeMicros)
        // Spacing is taken off the width, e.g. a width of 100 and a spacing of 4 give an item 96
        // px wide.
        val w = model.width - model.spacing
        val h = model.height

        if (root.layoutParams.width != w || root.layoutParams.height != h) {
            root.layoutParams.width = w
            root.layoutParams.height = h
            root.layoutParams = root.layoutParams
        }
        if (onClick != null) {
            root.setOnClickListener { onClick(model) }
        }
        Glide.with(imageView)
            .load(model.source)
            .apply(options.override(w, h))
            .into(imageView)
    }

    companion object Factory {
        /**
         * The view starts as a square of h by h, and bind later resizes it to the model. The black
         * background shows until the image loads.
         */
        fun create(context: Context, h: Int): ImageView = ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP

            layoutParams = RecyclerView.LayoutParams(h, h)
            setBackgroundColor(Color.BLACK)
        }
    }
}
