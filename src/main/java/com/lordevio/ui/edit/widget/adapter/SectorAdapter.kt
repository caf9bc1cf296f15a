/*
 * Shows FrameModel sectors as selectable, draggable items between two half-screen spacing
 * placeholders. Only one selection is kept at a time: the holder callbacks swap which holder shows
 * its controls and report to selectionListener. Drag, move and swipe events are forwarded to
 * listener after adapter positions are shifted down by one into data positions.
 */
package com.lordevio.ui.edit.widget.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.lordevio.ui.base.util.dimenInt
import com.lordevio.ui.base.util.displayWidth
import com.lordevio.ui.edit.widget.frame.FrameSelectHolder
import com.lordevio.ui.edit.widget.frame.PlaceholderHolder
import com.lordevio.ui.edit.widget.frame.FrameModel
import com.lordevio.ui.edit.widget.touch.DragListener
import photo.and.video.collage.R

class SectorAdapter(private val context: Context)
    : SpacedListAdapter<FrameModel, FrameSelectHolder, PlaceholderHolder>(), DragListener {

    var selectionListener: ((FrameSelectHolder) -> Unit)? = null

    /**
     * Holds an adapter position. The default 0 is the leading spacing item, so no data item is
     * bound as selected until this changes.
     */
    var selectedPosition: Int = 0
    private var selectedHolder: FrameSelectHolder? = null
    var listener: DragListener? = null

    private val frameSize = context.dimenInt(R.dimen.edit_frame_size)
    private val screenWidth = context.displayWidth()

    private val inflater = LayoutInflater.from(context)

    /**
     * Only a different holder swaps the visible controls, but selectionListener is told even when
     * the same holder is selected again.
     */
    private var onSelect: (FrameSelectHolder) -> Unit = {
        if (selectedHolder != it) {
            selectedHolder?.setControlsVisible(false)
            it.setControlsVisible(true)
            selectedHolder = it
            selectedPosition = it.adapterPosition
        }
        selectionListener?.invoke(it)
    }

    private var onNotify: (FrameSelectHolder) -> Unit = { selectionListener?.invoke(it) }

    private var onRemove: (FrameSelectHolder) -> Unit = {
        onItemSwiped(it.adapterPosition)
    }

    override fun bindItem(holder: FrameSelectHolder, position: Int, dataPosition: Int) {
        val item = getItem(position)
        val isSelected = position == selectedPosition
        // Rebinding the selected position points selectedHolder at whichever recycled holder now
        // shows it.
        if (isSelected) selectedHolder = holder
        holder.bind(item, isSelected, onSelect, onNotify, onRemove)
    }

    override fun createItemHolder(parent: ViewGroup): FrameSelectHolder = FrameSelectHolder(
            inflater.inflate(R.layout.v2_cut_layout_sector, parent, false)
    )

    override fun createSpacingHolder(parent: ViewGroup): PlaceholderHolder {
        val spacingView = PlaceholderHolder.create(context, screenWidth / 2, frameSize)
        return PlaceholderHolder(spacingView)
    }

    fun updateSectorsWithDiff(models: List<FrameModel>) {
        // if there are no items yet set values and notify
        if (items == null) {
            items = models
            notifyDataSetChanged()
        }

        // Move detection is on, so reordered sectors are reported as moves rather than as a
        // removal plus an insertion.
        val diffResult = DiffUtil.calculateDiff(FrameModel.FrameDiffCallback(models, items), true)
        items = models
        diffResult.dispatchUpdatesTo(updateCallback)
    }

    override fun onDragStarted() {
        listener?.onDragStarted()
    }

    override fun onDragEnded() {
        listener?.onDragEnded()
    }

    override fun onItemSwiped(position: Int) {
        listener?.onItemSwiped(toDataPosition(position))
    }

    /**
     * Moving position 3 to 4 gives the listener 2 and 3, and true is returned whether or not a
     * listener is set.
     */
    override fun onItemMoved(from: Int, to: Int): Boolean {
        listener?.onItemMoved(toDataPosition(from), toDataPosition(to))
        return true
    }
}
