/*
 * Feeds a horizontal strip of frame thumbnails. Each data item is a FrameModel bound into a
 * FrameViewHolder together with the shared click listener. The spacing items at both ends are
 * placeholders half a screen wide and one frame tall. A new list arrives either as a whole
 * replacement or through a DiffUtil pass, whose updates go through the base class's
 * position-shifting callback.
 */
package com.lordevio.ui.edit.widget.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.lordevio.ui.base.util.dimenInt
import com.lordevio.ui.base.util.displayWidth
import com.lordevio.ui.edit.widget.frame.FrameViewHolder
import com.lordevio.ui.edit.widget.frame.PlaceholderHolder
import com.lordevio.ui.edit.widget.frame.FrameModel
import photo.and.video.collage.R

class FrameAdapter(private val context: Context)
    : SpacedListAdapter<FrameModel, FrameViewHolder, PlaceholderHolder>() {

    var listener: ((FrameModel) -> Unit)? = null

    private val frameSize = context.dimenInt(R.dimen.edit_frame_size)
    private val screenWidth = context.displayWidth()

    override fun bindItem(holder: FrameViewHolder, position: Int, dataPosition: Int) =
            holder.bind(getItem(position), listener)

    override fun createItemHolder(parent: ViewGroup): FrameViewHolder {
        val frameView = FrameViewHolder.create(context, frameSize)
        return FrameViewHolder(frameView)
    }

    override fun createSpacingHolder(parent: ViewGroup): PlaceholderHolder {
        val spacingView = PlaceholderHolder.create(context, screenWidth / 2, frameSize)
        return PlaceholderHolder(spacingView)
    }

    /**
     * Skips the full rebind when the new list is equal to the current one, since Kotlin's != on
     * lists compares their contents.
     */
    fun submitFrames(models: List<FrameModel>) {
        if (items != models) {
            items = models
            notifyDataSetChanged()
        }
    }

    fun updateFramesWithDiff(models: List<FrameModel>) {
        // if there are no items yet set values and notify
        if (items == null) {
            items = models
            notifyDataSetChanged()
        }
        val diffResult = DiffUtil.calculateDiff(FrameModel.FrameDiffCallback(models, items))
        items = models
        diffResult.dispatchUpdatesTo(updateCallback)
        // By this point items already equals models, so this call does not notify again.
        submitFrames(models)
    }
}
