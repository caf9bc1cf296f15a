package com.lordevio.ui.edit.widget.property

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.view.GestureDetectorCompat
import com.lordevio.ui.edit.player.property.Property

/**
 * A timeline row of property bars. The content (the whole video, contentWidth pixels) starts at
 * the view's centre, where the playhead is, and moves left by the scroll offset; a property spans
 * its start..end fractions of it. A tap selects, a long press reports, and a drag on a bar's
 * handle moves that edge.
 */
open class PropertiesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Told when an edge drag starts and ends, and where (as a fraction of the content) the dragged
     * edge is, so the owner can follow it.
     */
    interface EdgeListener {
        fun onDragStarted()
        fun onDragEnded()
        fun onProgressChanged(progress: Float)
    }

    interface Listener : EdgeListener

    private val barHeight = 32 * resources.displayMetrics.density
    private val touchSlop = 12 * resources.displayMetrics.density

    val draw = PropertyRenderer(context, barHeight)

    var properties: List<Property<*>> = emptyList()
        set(value) {
            field = value
            invalidate()
        }

    private var contentWidth = 0
    private var offsetScroll = 0
    private var selected: Property<*>? = null
    private var changeListener: PropertyListener? = null
    private var edgeListener: EdgeListener? = null
    private var tutorialArrowListener: ((Float, Float) -> Unit)? = null

    private val rect = RectF()
    private val bound = RectF()
    private var dragged: Property<*>? = null
    private var draggedStart = false
    private var opening = false

    init {
        draw.imageChangeListener = { invalidate() }
    }

    fun setChangeListener(listener: PropertyListener?) {
        changeListener = listener
    }

    fun setEdgeListener(listener: EdgeListener?) {
        edgeListener = listener
    }

    fun setTutorialArrowListener(listener: ((Float, Float) -> Unit)?) {
        tutorialArrowListener = listener
        invalidate()
    }

    fun selectProperty(property: Property<*>?) {
        if (selected != property) {
            selected = property
            invalidate()
        }
    }

    fun setContentWidth(width: Int) {
        contentWidth = width
        invalidate()
    }

    fun setOffsetScroll(offset: Int) {
        offsetScroll = offset
        invalidate()
    }

    /**
     * A bar's height as a fraction of the content: the shortest a round bar can be.
     */
    fun getBarHeight(): Float = if (contentWidth > 0) barHeight / contentWidth else 0f

    private val contentLeft get() = width / 2f - offsetScroll

    private fun layoutBar(property: Property<*>, out: RectF) {
        val top = (height - barHeight) / 2f
        out.set(
            contentLeft + property.start * contentWidth,
            top,
            contentLeft + property.end * contentWidth,
            top + barHeight
        )
    }

    private fun propertyAt(x: Float, y: Float): Property<*>? = properties.lastOrNull {
        layoutBar(it, rect)
        rect.left - touchSlop <= x && x <= rect.right + touchSlop && rect.top <= y && y <= rect.bottom
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        bound.set(0f, 0f, width.toFloat(), height.toFloat())
        properties.forEach { property ->
            layoutBar(property, rect)
            draw.layoutHandle(rect)
            draw.drawProperty(canvas, bound, rect, property, property == selected)
        }
        // The tutorial arrow points once at the middle of the last bar.
        tutorialArrowListener?.let { listener ->
            val last = properties.lastOrNull() ?: return@let
            layoutBar(last, rect)
            tutorialArrowListener = null
            listener(rect.centerX(), rect.centerY())
        }
    }

    private val gestures = GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            propertyAt(e.x, e.y)?.let { changeListener?.onPropertyTapped(it) }
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            if (dragged == null) propertyAt(e.x, e.y)?.let { changeListener?.onPropertyLongPressed(it) }
        }
    })

    private fun startEdgeDrag(x: Float, y: Float): Boolean {
        val property = propertyAt(x, y) ?: return false
        layoutBar(property, rect)
        // On a bar narrower than the touch area both edges are in reach: the nearer one is dragged.
        val toStart = kotlin.math.abs(x - rect.left)
        val toEnd = kotlin.math.abs(x - rect.right)
        if (minOf(toStart, toEnd) > touchSlop + draw.minBoundWidth / 2) return false
        draggedStart = toStart < toEnd
        opening = property.start == property.end
        dragged = property
        parent?.requestDisallowInterceptTouchEvent(true)
        changeListener?.onPropertyDragStarted(property)
        edgeListener?.onDragStarted()
        return true
    }

    /**
     * The dragged edge follows the finger, never past the other edge nor outside 0..1.
     */
    private fun dragEdge(x: Float) {
        val property = dragged ?: return
        if (contentWidth <= 0) return
        val value = ((x - contentLeft) / contentWidth).coerceIn(0f, 1f)
        // A bar closed to no length opens towards the finger's first move, whichever edge was taken.
        if (opening) draggedStart = value < property.start
        opening = false
        if (draggedStart) property.start = minOf(value, property.end)
        else property.end = maxOf(value, property.start)
        changeListener?.onPropertyDragged(property)
        edgeListener?.onProgressChanged(if (draggedStart) property.start else property.end)
        invalidate()
    }

    private fun endEdgeDrag() {
        val property = dragged ?: return
        dragged = null
        changeListener?.onPropertyDragEnded(property)
        changeListener?.onPropertyChanged(property)
        edgeListener?.onDragEnded()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // A touch beside the bars is left to the timeline (a tap there clears the selection).
            MotionEvent.ACTION_DOWN -> if (!startEdgeDrag(event.x, event.y) && propertyAt(event.x, event.y) == null) return false
            MotionEvent.ACTION_MOVE -> if (dragged != null) dragEdge(event.x)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> endEdgeDrag()
        }
        // A touch on an edge that never moves is still a tap: the detector sees every touch.
        gestures.onTouchEvent(event)
        return true
    }
}
