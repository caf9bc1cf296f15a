/*
 * Shows a vertical list of properties over a strip of frames taken from a source, where horizontal
 * drags move a shared progress value instead of scrolling the list. setSourceComposite builds
 * everything: it extracts frames, sizes a ProgressHolder from their strip length, and wires an
 * adapter and a custom layout manager around both. Until it is called, the adapter and holder are
 * null, so properties reads null, writes are dropped and scrollProgress reports 0. Item drag
 * events are forwarded to this view's own drag handlers, and a confirmed single tap clears the
 * adapter's selected property.
 */
package com.lordevio.ui.tools.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import com.lordevio.ui.edit.player.SourceComposite
import com.lordevio.ui.edit.player.property.Property
import com.lordevio.ui.edit.player.property.TrackProperty
import com.lordevio.ui.edit.widget.frame.FrameExtractor
import com.lordevio.ui.edit.widget.frame.FrameIndexer
import com.lordevio.ui.edit.widget.frame.FrameModel
import com.lordevio.ui.edit.widget.property.PropertiesView
import com.lordevio.ui.edit.widget.property.ProgressHolder
import com.lordevio.ui.tools.widget.adapter.PropertyListAdapter

class ToolsSeekView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PropertySeekView(
    context,
    attrs,
    defStyleAttr
) {

    /**
     * Fed from onTouchEvent with every event the view receives.
     */
    val gestureDetector = GestureDetectorCompat(context, TapListener())
    private val frameExtractor = FrameExtractor(context, false)
    private var progressHolder: ProgressHolder? = null
    var toolsAdapter: PropertyListAdapter? = null

    /**
     * Pure pass-through to the adapter; it holds no list of its own.
     */
    var properties: List<Property<*>>?
        get() = toolsAdapter?.getItems()
        set(value) {
            toolsAdapter?.setItems(value)
        }


    fun setSourceComposite(sourceComposite: SourceComposite) {
        val frames = frameExtractor.extractFrames(sourceComposite, 2000L)
        // The holder and the adapter share this one instance, so progress moved by the layout
        // manager is the same progress the item views read.
        progressHolder = ProgressHolder(FrameIndexer.stripLength(frames))
        val listener = object : PropertiesView.Listener {
            override fun onDragStarted() {
                this@ToolsSeekView.onDragStarted()
            }

            override fun onDragEnded() {
                this@ToolsSeekView.onDragEnded()
            }

            override fun onProgressChanged(progress: Float) {
                this@ToolsSeekView.onProgressChanged(progress)
            }
        }
        itemAnimator = DefaultItemAnimator()
        // progressHolder was assigned just above.
        toolsAdapter = PropertyListAdapter(context, progressHolder!!, frames, listener)
        // LinearLayoutManager(context) is vertical, so its own scrollHorizontallyBy would move
        // nothing; the override below turns horizontal drags into progress changes.
        layoutManager = object : LinearLayoutManager(context) {
            // Scrolling is allowed only along the current drag direction
            override fun canScrollHorizontally(): Boolean {
                // direction comes from the superclass; while it is None, both axes stay open until
                // a drag picks one.
                return direction == Direction.None || direction == Direction.Horizontal
            }

            override fun canScrollVertically(): Boolean {
                return direction == Direction.None || direction == Direction.Vertical
            }

            // This scroll moves the shared progress instead of the list
            override fun scrollHorizontallyBy(
                dx: Int,
                recycler: RecyclerView.Recycler?,
                state: RecyclerView.State?
            ): Int {
                // RecyclerView takes the return value as the distance consumed, so whatever
                // shiftProgress reports, or 0 without a holder, decides how much of dx is used up.
                return progressHolder?.shiftProgress(dx) ?: 0
            }
        }
        adapter = toolsAdapter
    }

    fun invalidateTrackViews(track: Uri) {
        // Only rows currently laid out are redrawn; findViewByPosition returns null for positions
        // off screen, and those are skipped.
        toolsAdapter?.getItems()?.forEachIndexed { index, property ->
            if (property is TrackProperty && property.uri == track)
                layoutManager?.findViewByPosition(index)?.invalidate()
        }
    }

    fun findViewForProperty(property: Property<*>): View? {
        val items = toolsAdapter?.getItems() ?: return null
        // Matching is by key, so a different Property instance with the same key still finds the
        // stored row.
        val stored = items.find {
            it.key == property.key
        } ?: return null
        // Finds the position of the stored item, not of the argument; the returned view is null
        // when that row is not laid out.
        val index = toolsAdapter?.getItems()?.indexOf(stored) ?: -1
        if (index != -1) {
            return layoutManager?.findViewByPosition(index)
        }
        return null
    }

    override fun scrollProgress(): Int {
        return progressHolder?.progress ?: 0
    }

    override fun frames(): List<FrameModel>? {
        return toolsAdapter?.frames
    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The detector's result is ignored, so the superclass still handles every event and drags
        // keep working alongside taps.
        gestureDetector.onTouchEvent(event)
        return super.onTouchEvent(event)
    }


    private inner class TapListener : GestureDetector.SimpleOnGestureListener() {

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            // Waiting for confirmation means the first tap of a double tap does not clear the
            // selection.
            toolsAdapter?.setSelectedProperty(null)
            return super.onSingleTapConfirmed(e)
        }

    }

}
