package com.lordevio.ui.speed.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import com.lordevio.ui.common.widget.seek.SeekListener
import com.lordevio.ui.edit.player.SourceComposite
import com.lordevio.ui.edit.player.property.Property
import com.lordevio.ui.edit.widget.PreviewView
import com.lordevio.ui.edit.widget.frame.FrameExtractor
import com.lordevio.ui.edit.widget.frame.FrameIndexer
import com.lordevio.ui.edit.widget.property.PropertiesView
import com.lordevio.ui.edit.widget.property.PropertyListener

/**
 * The speed timeline: the speed bars drawn over the video's frame strip (the attached preview),
 * both scrolled together under a playhead at the centre. Dragging where no bar takes the touch
 * scrubs the video.
 */
class SpeedSeekView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val propertiesView = PropertiesView(context)
    private val frameExtractor = FrameExtractor(context, false)

    private var preview: PreviewView? = null
    private var seekListener: SeekListener? = null
    private var changeListener: PropertyListener? = null

    // The strip's length in pixels, and how far it is scrolled.
    private var contentWidth = 0
    private var offset = 0
    private var durationMs = 0L

    private var lastX = 0f
    private var scrubbing = false
    private var edgeDragging = false

    init {
        addView(propertiesView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    var properties: List<Property<*>>
        get() = propertiesView.properties
        set(value) {
            propertiesView.properties = value
            propertiesView.invalidate()
        }

    /** Shows the composite's frames in [preview] and lays the bars over the same length. */
    fun attachPreview(preview: PreviewView, sourceComposite: SourceComposite) {
        this.preview = preview
        val frames = frameExtractor.extractFrames(sourceComposite, 2000L)
        preview.setFrames(frames)
        contentWidth = FrameIndexer.stripLength(frames)
        durationMs = sourceComposite.totalDurationMs
        propertiesView.setContentWidth(contentWidth)
        offset = 0
        propertiesView.setOffsetScroll(0)
    }

    fun setSeekListener(listener: SeekListener?) {
        seekListener = listener
    }

    /** A tapped bar becomes the selected one before the listener hears of the tap. */
    fun setChangeListener(listener: PropertyListener) {
        changeListener = listener
        propertiesView.setChangeListener(object : PropertyListener by listener {
            override fun onPropertyTapped(property: Property<*>) {
                propertiesView.selectProperty(property)
                listener.onPropertyTapped(property)
            }
        })
    }

    fun getPropertiesView(): PropertiesView? = propertiesView

    /** Drops the selected bar and reports that nothing is selected. */
    fun clearSelection() {
        propertiesView.selectProperty(null)
        changeListener?.onPropertySelected(null)
    }

    fun refreshProperties() = propertiesView.invalidate()

    /** A length along the strip, in pixels, as a fraction of the whole video. */
    fun fractionOf(pixels: Float): Float = if (contentWidth > 0) pixels / contentWidth else 1f

    /** Scrolls to the playback position, unless the user is scrubbing. */
    fun updatePosition(positionMs: Long) {
        if (scrubbing || durationMs <= 0) return
        scrollStrip((positionMs * contentWidth / durationMs).toInt())
    }

    /**
     * The bars get every touch first (taps select, edges drag). A touch that does not drag an edge
     * also scrubs the strip.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) edgeDragging = false
        val handled = super.dispatchTouchEvent(event)
        if (!edgeDragging) scrub(event)
        return handled || scrubbing
    }

    // The bars ask this when an edge drag starts.
    override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        if (disallowIntercept) edgeDragging = true
        super.requestDisallowInterceptTouchEvent(disallowIntercept)
    }

    private fun scrub(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                scrubbing = true
                seekListener?.onSeekStarted()
            }
            MotionEvent.ACTION_MOVE -> if (scrubbing) {
                val dx = (lastX - event.x).toInt()
                lastX = event.x
                if (dx != 0) {
                    scrollStrip(offset + dx)
                    seekListener?.onSeek(currentPosition())
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (scrubbing) {
                scrubbing = false
                seekListener?.onSeekEnded()
            }
        }
    }

    private fun currentPosition(): Long =
        if (contentWidth > 0) offset.toLong() * durationMs / contentWidth else 0L

    private fun scrollStrip(newOffset: Int) {
        val clamped = newOffset.coerceIn(0, contentWidth)
        val dx = clamped - offset
        if (dx == 0) return
        offset = clamped
        preview?.scrollBy(dx, 0)
        propertiesView.setOffsetScroll(offset)
    }
}
