package com.lordevio.ui.tools.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.d
import animation.recycler.list.item.ListItemAnimator
import app.view.ext.TapGestureDetector
import com.lordevio.ui.edit.player.SourceComposite
import com.lordevio.ui.edit.player.property.Property
import com.lordevio.ui.edit.player.property.TrackProperty
import com.lordevio.ui.edit.widget.frames.FrameExtractor
import com.lordevio.ui.edit.widget.frames.FrameIndexer
import com.lordevio.ui.edit.widget.frames.FrameModel
import com.lordevio.ui.edit.widget.property.PropertiesView
import com.lordevio.ui.edit.widget.property.ProgressHolder
import com.lordevio.ui.tools.widget.adapter.PropertyListAdapter

class ToolsSeekView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : d(
    context,
    attrs,
    defStyleAttr
) {

    val gestureDetector = TapGestureDetector(context, TapListener())
    private val sourceHelper = FrameExtractor(context, false)
    private var propertyAdapter: ProgressHolder? = null
    var toolsAdapter: PropertyListAdapter? = null

    /**
     * Null until setSourceComposite creates the adapter. A value set before that is silently
     * dropped.
     */
    var properties: List<Property<*>>?
        get() = toolsAdapter?.items
        set(value) {
            toolsAdapter?.items = value
        }


    /**
     * Each call rebuilds the progress holder, adapter and layout manager, so earlier progress and
     * selection are discarded.
     */
    fun setSourceComposite(sourceComposite: SourceComposite) {
        val frames = sourceHelper.extractFrames(sourceComposite, 2000L)
        // The holder is sized by the frame count of this same frame list, which the adapter also
        // receives.
        propertyAdapter = ProgressHolder(FrameIndexer.countFrames(frames))
        val listener = object : PropertiesView.Listener {
            override fun onDragStarted() {
                this@ToolsSeekView.P1()
            }

            override fun onDragEnded() {
                this@ToolsSeekView.F1()
            }

            override fun onProgressChanged(progress: Float) {
                this@ToolsSeekView.N1(progress)
            }
        }
        itemAnimator = ListItemAnimator()
        // propertyAdapter was assigned just above.
        toolsAdapter = PropertyListAdapter(context, propertyAdapter!!, frames, listener)
        layoutManager = object : LinearLayoutManager(context) {
            // Scrolling is allowed only along the current drag direction
            override fun m(): Boolean {
                return direction == d.a.None || direction == d.a.Horizontal
            }

            override fun n(): Boolean {
                return direction == d.a.None || direction == d.a.Vertical
            }

            // This scroll moves the shared progress instead of the list
            override fun z1(
                dx: Int,
                recycler: RecyclerView.w?,
                state: RecyclerView.a0?
            ): Int {
                // With no holder nothing is consumed, so the drag does not scroll.
                return propertyAdapter?.shiftProgress(dx) ?: 0
            }
        }
        adapter = toolsAdapter
    }

    fun invalidateTrackViews(track: Uri) {
        toolsAdapter?.items?.forEachIndexed { index, property ->
            if (property is TrackProperty && property.uri == track)
                // Redraws only rows whose track has this uri. Rows with no view returned are
                // skipped.
                layoutManager?.E(index)?.invalidate()
        }
    }

    fun findViewForProperty(property: Property<*>): View? {
        val items = toolsAdapter?.items ?: return null
        // Matches by key, not identity, so a different instance with the same key finds the stored
        // item.
        val property = items.find {
            it.key() == property.key()
        } ?: return null
        val index = toolsAdapter?.items?.indexOf(property) ?: -1
        if (index != -1) {
            return layoutManager?.E(index)
        }
        return null
    }

    /**
     * Reports 0 until setSourceComposite has created the holder.
     */
    override fun I1(): Int {
        return propertyAdapter?.progress ?: 0
    }

    override fun G1(): List<FrameModel>? {
        return toolsAdapter?.frames
    }


    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The detector only observes. Scrolling and dragging still go through super.
        gestureDetector.onTouchEvent(event)
        return super.onTouchEvent(event)
    }


    private inner class TapListener : GestureDetector.SimpleOnGestureListener() {

        /**
         * Only a confirmed single tap, not the first tap of a double tap, clears the selected
         * property.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            toolsAdapter?.setSelectedProperty(null)
            return super.onSingleTapConfirmed(e)
        }

    }

}
