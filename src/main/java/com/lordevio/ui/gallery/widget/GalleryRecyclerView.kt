/*
 * Grid of device media served by a MediaCursorAdapter. It works in two modes: setup adds taps to a
 * SelectionManager, while setOnItemClick passes each tapped item to a callback. Each call builds a
 * new adapter for the media type and closes the previous adapter's cursor.
 */
package com.lordevio.ui.gallery.widget

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.gallery.adapter.MediaCursorAdapter
import com.lordevio.ui.gallery.adapter.SelectionManager
import com.lordevio.ui.gallery.model.MediaItem
import com.lordevio.ui.gallery.model.MediaType
import photo.and.video.collage.R

/**
 * A grid of the device's photos or videos.
 */
class GalleryRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    init {
        // The column count comes from a resource.
        layoutManager = GridLayoutManager(context, context.resources.getInteger(R.integer.grid_gallery_count))
        // Lets items scroll through the padding set by setBottomPadding rather than being clipped
        // at it.
        clipToPadding = false
    }

    /** The grid's scroll state. */
    var state: Parcelable?
        get() = layoutManager?.onSaveInstanceState()
        set(value) {
            // A null state is ignored and the current scroll position is kept.
            if (value != null) layoutManager?.onRestoreInstanceState(value)
        }

    /** Media of the type, picked into the selection by tapping. */
    fun setup(type: MediaType, selectionManager: SelectionManager<MediaItem>) {
        replaceAdapter(MediaCursorAdapter(context, type, selectionManager))
    }

    /** Media of the type; a tap reports the item. */
    fun setOnItemClick(type: MediaType, listener: (MediaItem) -> Unit) {
        replaceAdapter(MediaCursorAdapter(context, type).apply { onItemClickListener = listener })
    }

    fun setBottomPadding(bottom: Int) {
        setPadding(paddingLeft, paddingTop, paddingRight, bottom)
    }

    /**
     * Closes the old adapter's cursor before replacing it, so switching type or mode does not
     * leave the earlier query open.
     */
    private fun replaceAdapter(newAdapter: MediaCursorAdapter) {
        (adapter as? MediaCursorAdapter)?.closeCursor()
        adapter = newAdapter
    }
}
