/*
 * Hosts three ItemsRecyclerView panels (filters, frames and stickers) from one inflated layout and
 * keeps exactly one of them visible. showItems picks a panel by the type of the list's first item,
 * binds the list to it and sets the matching title. Taps on items go to selectListener, and Done
 * reports the current panel's selection to doneListener. Tapping the title or the back icon calls
 * hide() from AudioEditContainer.
 */
package com.lordevio.ui.tools.widget.bottom

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import app.util.setGone
import app.util.setVisible
import com.lordevio.core.items.Filter
import com.lordevio.core.items.Frame
import com.lordevio.core.items.PackItem
import com.lordevio.core.items.Sticker
import com.lordevio.ui.edit.player.Segment
import photo.and.video.collage.R

class BottomItemsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AudioEditContainer(context, attrs, defStyleAttr) {


    var doneListener: ((PackItem?) -> Unit)? = null

    var selectListener: ((PackItem) -> Unit)? = null

    /**
     * The setter hides all three panels before showing the new one. init sets the filters panel,
     * the one the layout shows, once the layout is inflated.
     */
    var currentItems: ItemsRecyclerView? = null
        set(value) {
            findViewById<ItemsRecyclerView>(R.id.filtersPanel).setGone()
            findViewById<ItemsRecyclerView>(R.id.framesPanel).setGone()
            findViewById<ItemsRecyclerView>(R.id.stickersPanel).setGone()
            field = value
            value.setVisible()
        }


    init {
        inflate(context, R.layout.v2_layout_tools_items, this)
        currentItems = findViewById(R.id.filtersPanel)

        findViewById<TextView>(R.id.done).setOnClickListener {
            // Passes null when the current list has no selection.
            doneListener?.invoke(currentItems?.getSelected())
        }
        findViewById<TextView>(R.id.title).apply {
            setOnClickListener {
                hide()
            }
        }
        findViewById<ImageView>(R.id.back).setOnClickListener {
            hide()
        }

    }


    /**
     * Switching the panel first means the items, refresh and listener all land on the panel being
     * shown. The lambda reads selectListener at tap time, so replacing selectListener later still
     * takes effect.
     */
    private fun bindItems(list: List<PackItem>, view: ItemsRecyclerView) {
        currentItems = view
        currentItems?.setItems(list)
        currentItems?.refreshItems()
        currentItems?.setListener { item -> selectListener?.invoke(item) }
    }

    var canSelected: Boolean = true


    fun refresh() {
        currentItems?.refreshItems()
    }

    fun showItems(list: List<PackItem>) {
        // Only the first element decides the panel, so an empty list throws
        // NoSuchElementException. A first item of any other PackItem type leaves the panel and the
        // title unchanged.
        when (list.first()) {
            is Filter -> {
                bindItems(list, findViewById(R.id.filtersPanel))
                findViewById<TextView>(R.id.title).text = resources.getString(R.string.edit_filters)
            }
            is Frame -> {
                bindItems(list, findViewById(R.id.framesPanel))
                findViewById<TextView>(R.id.title).text = resources.getString(R.string.edit_frames)
            }
            is Sticker -> {
                bindItems(list, findViewById(R.id.stickersPanel))
                findViewById<TextView>(R.id.title).text = resources.getString(R.string.edit_stickers)
            }
        }
    }


    fun setFrameSegment(segment: Segment) {
        // Always targets the filters panel, whichever panel is currently shown.
        findViewById<ItemsRecyclerView>(R.id.filtersPanel).setFrameSegment(segment)
    }
}
