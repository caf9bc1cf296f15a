/*
 * Feeds a RecyclerView with one row per Property plus a trailing preview row, built on
 * HeaderListAdapter. A shared ProgressHolder carries the selected property and the scroll
 * progress, and each holder subscribes to it once when created, so all rows and the preview scroll
 * and highlight together. Property rows report gestures back to the adapter, which forwards them
 * to the optional listener and, for changes, first stores the property as the shared selection.
 * setItems diffs the new list against the old one by id and by equality before swapping it in.
 */
package com.lordevio.ui.tools.widget.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.Disposable
import com.lordevio.ui.edit.player.property.Property
import com.lordevio.ui.edit.widget.PreviewView
import com.lordevio.ui.edit.widget.frame.FrameModel
import com.lordevio.ui.edit.widget.property.ProgressHolder
import com.lordevio.ui.edit.widget.property.PropertiesView
import com.lordevio.ui.edit.widget.property.PropertyListener
import com.lordevio.ui.edit.widget.property.PropertyView
import photo.and.video.collage.R

class PropertyListAdapter(
    private val context: Context,
    val stateBehavior: ProgressHolder,
    val frames: List<FrameModel>,
    val edgeListener: PropertiesView.EdgeListener?
) : HeaderListAdapter<Property<*>, PropertyListAdapter.PropertyHolder, PropertyListAdapter.PreviewHolder>(),
    PropertyListener {

    private val inflater = LayoutInflater.from(context)
    private var items: List<Property<*>>? = null
    /**
     * Receives every PropertyListener callback forwarded by this adapter; while it is null the
     * events are dropped.
     */
    var listener: PropertyListener? = null

    override fun onPropertyTapped(property: Property<*>) {
        listener?.onPropertyTapped(property)
    }

    override fun onPropertyLongPressed(property: Property<*>) {
        listener?.onPropertyLongPressed(property)
    }

    override fun onPropertyDragStarted(property: Property<*>) {
        listener?.onPropertyDragStarted(property)
    }

    override fun getItems(): List<Property<*>>? = items

    override fun onPropertyDragged(property: Property<*>) {
        listener?.onPropertyDragged(property)
    }

    override fun onPropertyDragEnded(property: Property<*>) {
        listener?.onPropertyDragEnded(property)
    }

    override fun onPropertyChanged(property: Property<*>) {
        // The changed property becomes the shared selection before the outer listener is told.
        stateBehavior.property = property
        listener?.onPropertyChanged(property)
    }

    override fun createHeaderHolder(parent: ViewGroup, viewType: Int): PreviewHolder {
        val view = inflater.inflate(R.layout.v2_layout_tools_preview, parent, false)
        return PreviewHolder(view).also {
            // Frames and the progress subscription are set once here at creation, which is why
            // bindHeader has nothing to do.
            it.setFrames(frames)
            it.subscribe()
        }
    }

    override fun createItemHolder(parent: ViewGroup, viewType: Int): PropertyHolder {
        val view = inflater.inflate(R.layout.v2_layout_tools_property, parent, false)
        return PropertyHolder(view).also {
            // Every row gets the same content width, taken from the shared maxProgress.
            it.setContentWidth(stateBehavior.maxProgress)
            it.subscribe()
        }
    }

    /** Marks the property whose row shows as selected; null clears the selection. */
    fun setSelectedProperty(property: Property<*>?) {
        stateBehavior.property = property
    }

    fun setItems(newItems: List<Property<*>>?) {
        // The diff is computed before items is replaced, since the callback needs both lists;
        // detectMoves is on.
        val result = DiffUtil.calculateDiff(PropertyDiffCallback(newItems, this.items), true)
        this.items = newItems
        // Dispatched positions index the property list, and they match adapter positions because
        // the header sits after all items.
        result.dispatchUpdatesTo(this)
    }

    override fun bindHeader(holder: PreviewHolder, position: Int) {
    }

    override fun bindItem(holder: PropertyHolder, position: Int, listPosition: Int) {
        // Uses position rather than listPosition; they are equal because toListPosition is not
        // overridden here.
        holder.bind(getItem(position))
    }

    /**
     * Wraps a PropertyView, and its two disposables hold the row's subscriptions to the shared
     * ProgressHolder.
     */
    inner class PropertyHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        private val propertyView = view as PropertyView
        private var stateDisposable: Disposable? = null
        private var offsetDisposable: Disposable? = null

        fun bind(property: Property<*>) {
            propertyView.property = property
            propertyView.setChangeListener(this@PropertyListAdapter)
            propertyView.setEdgeListener(edgeListener)
            // Highlights the row according to the shared selection at bind time.
            propertyView.selectProperty(stateBehavior.property)
        }

        fun setContentWidth(width: Int) {
            propertyView.setContentWidth(width)
        }

        fun subscribe() {
            // Disposing any earlier subscription first means a repeated subscribe does not stack
            // observers.
            offsetDisposable?.dispose()
            offsetDisposable = stateBehavior.progressSubject
                .subscribe {
                    propertyView.setOffsetScroll(it)
                }
            stateDisposable?.dispose()
            stateDisposable = stateBehavior.propertySubject
                .subscribe {
                    // Emissions wrap the selection, and its value, possibly null after
                    // setSelectedProperty(null), is passed on as is.
                    propertyView.selectProperty(it.value)
                }
        }
    }

    inner class PreviewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val previewView = view as PreviewView
        private var disposable: Disposable? = null

        fun setFrames(frames: List<FrameModel>) {
            previewView.setFrames(frames)
        }

        fun subscribe() {
            disposable?.dispose()
            disposable = stateBehavior.progressSubject
                .subscribe { previewView.scrollTo(it, 0) }
        }

    }


    class PropertyDiffCallback(
        private val newItems: List<Property<*>>?,
        private val oldItems: List<Property<*>>?
    ) : DiffUtil.Callback() {

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Whole-object equality decides whether a matched row needs rebinding.
            return newItems?.get(newItemPosition) == oldItems?.get(oldItemPosition)
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Matching ids mark the same row, so an edited property counts as a change rather than
            // a removal plus an insertion.
            return newItems?.get(newItemPosition)?.id == oldItems?.get(oldItemPosition)?.id
        }


        /**
         * A null list counts as empty, so setItems(null) removes every property row and leaves
         * only the header.
         */
        override fun getNewListSize() = newItems?.size ?: 0

        override fun getOldListSize() = oldItems?.size ?: 0

    }
}
