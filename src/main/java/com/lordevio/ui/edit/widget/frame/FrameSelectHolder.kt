/*
 * Binds one frame thumbnail in a strip where frames can be selected, reordered and removed. bind
 * sizes the item, loads the frame image with Glide and wires the touch and close callbacks.
 * setControlsVisible shows or hides the selection border and close button together; bind calls it,
 * and it can also be called directly when the selection changes.
 */
package com.lordevio.ui.edit.widget.frame

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lordevio.ui.edit.widget.touch.ItemStateListener
import app.util.setGone
import app.util.setVisible
import photo.and.video.collage.R

class FrameSelectHolder(
    private val root: View
) : RecyclerView.ViewHolder(root),
        ItemStateListener {
    private val imageView: ImageView = root.findViewById(R.id.image)
    private val borderView: View = root.findViewById(R.id.border)
    private val closeView: View = root.findViewById<ImageView>(R.id.close)

    @SuppressLint("ClickableViewAccessibility")
    fun bind(
            model: FrameModel,
            selected: Boolean,
            onPressed: ((FrameSelectHolder) -> Unit)?,
            onTouched: ((FrameSelectHolder) -> Unit)?,
            onClose: ((FrameSelectHolder) -> Unit)?
    ) {
        // These flags are written as view tags on every bind, because a recycled view would
        // otherwise keep the previous model's values.
        root.setTag(R.id.frame_is_last, model.isLast)
        root.setTag(R.id.frame_is_segment, model.isSegment)
        // frame picks the video frame at frameTimeMicros when the source is a video.
        val options = RequestOptions()
            .frame(model.frameTimeMicros)
        // Both sides come from model.height, so the item is square, e.g. 120×120 for a height of
        // 120.
        val w = model.height
        val h = model.height
        if (root.layoutParams.width != w || root.layoutParams.height != h) {
            root.layoutParams.width = w
            root.layoutParams.height = h
            // Assigning the params back makes the view request a new layout; the size check above
            // skips this when nothing changed.
            root.layoutParams = root.layoutParams
        }
        setControlsVisible(selected)

        // override decodes the bitmap at the item's own size rather than at the source's size.
        Glide.with(imageView.context)
            .asBitmap()
            .load(model.source)
            .apply(options.override(w, h))
            .into(imageView)


        // Listeners are replaced on each bind, so a recycled holder reports itself through the new
        // callbacks. On ACTION_DOWN, onTouched runs before onPressed, and a null callback is
        // skipped. Returning false leaves the event unconsumed.
        imageView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                onTouched?.invoke(this)
                onPressed?.invoke(this)
            }
            false
        }
        closeView.setOnClickListener { onClose?.invoke(this) }
    }

    fun setControlsVisible(visible: Boolean) {
        if (visible) {
            borderView.setVisible()
            closeView.setVisible()
        } else {
            borderView.setGone()
            closeView.setGone()
        }
    }

    /**
     * These are empty, but implementing ItemStateListener is what lets ItemTouchCallback give this
     * holder horizontal drag flags in a non-grid list.
     */
    override fun onItemSelected() {
    }

    override fun onItemClear() {
    }
}
