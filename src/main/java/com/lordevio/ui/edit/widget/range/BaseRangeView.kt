/*
 * Maps a 0..1 selection onto a horizontal track and lets the user drag either edge. onLayout sizes
 * the track, then updateHandles turns start and end into pixel rects for the selection and
 * handles, so the rects only mean something after the first layout. A touch that lands in a handle
 * rect picks that edge. Each move turns x back into a fraction, clamps it against the other edge
 * and the min/max length, assigns it to start or end (whose setters place the handles again and
 * redraw), then reports to the listener between the started and finished calls.
 */
package com.lordevio.ui.edit.widget.range

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A track (line) with a selection between two handles that the user drags. The handles sit just
 * outside the selection; subclasses draw everything from line, select and the finger rects.
 */
open class BaseRangeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), RangeBar {

    protected val line = RectF()
    protected val select = RectF()
    protected val fingerLeftDraw = RectF()
    protected val fingerRightDraw = RectF()

    /**
     * 16dp handle width; the track is inset by this on each side so a handle at 0 or 1 still lies
     * inside the view.
     */
    private val fingerWidth = 16 * resources.displayMetrics.density
    /**
     * Min and max selection lengths, as fractions of the track; they are read only while dragging,
     * so setting them does not move the current start or end.
     */
    private var minLength = 0f
    private var maxLength = 1f
    private var listener: RangeBar.OnRangeListener? = null
    /**
     * Which edge the current gesture moves: NONE, LEFT or RIGHT, chosen on ACTION_DOWN.
     */
    private var dragging = NONE

    override var start: Float = 0f
        set(value) {
            field = value.coerceIn(0f, 1f)
            updateHandles()
            invalidate()
        }

    override var end: Float = 1f
        set(value) {
            field = value.coerceIn(0f, 1f)
            updateHandles()
            invalidate()
        }

    override fun setMin(min: Float) {
        minLength = min
    }

    override fun setMax(max: Float) {
        maxLength = max
    }

    override fun setOnRangeListener(listener: RangeBar.OnRangeListener?) {
        this.listener = listener
    }

    /**
     * Places the selection and the two handles from start and end.
     */
    open fun updateHandles() {
        // Example: with line.left 16, width 200 and start 0.25, the selection's left edge is 16 +
        // 50 = 66.
        val left = line.left + line.width() * start
        val right = line.left + line.width() * end
        select.set(left, line.top, right, line.bottom)
        // The left handle extends outward from the selection's left edge, and the right handle
        // extends outward from its right edge, so neither covers the selection.
        fingerLeftDraw.set(left - fingerWidth, line.top, left, line.bottom)
        fingerRightDraw.set(right, line.top, right + fingerWidth, line.bottom)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        line.set(
            paddingLeft + fingerWidth,
            paddingTop.toFloat(),
            width - paddingRight - fingerWidth,
            (height - paddingBottom).toFloat()
        )
        updateHandles()
    }

    /**
     * Fraction of the track under x; it can fall below 0 or above 1 when the finger leaves the
     * track, and is 0 before layout gives the track a width.
     */
    private fun valueAt(x: Float) = if (line.width() > 0) (x - line.left) / line.width() else 0f

    /**
     * A drag starting on a handle moves that edge; the other edge stays, and the length is kept
     * within min..max.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragging = when {
                    fingerLeftDraw.contains(event.x, event.y) -> LEFT
                    fingerRightDraw.contains(event.x, event.y) -> RIGHT
                    else -> NONE
                }
                if (dragging != NONE) {
                    // Stops a scrolling parent from taking over the gesture mid-drag.
                    parent?.requestDisallowInterceptTouchEvent(true)
                    listener?.onRangeChangeStarted()
                }
            }
            MotionEvent.ACTION_MOVE -> if (dragging != NONE) {
                val value = valueAt(event.x)
                if (dragging == LEFT) {
                    // Example: end 0.8, min 0.1, max 0.5 limits start to 0.3..0.7; the lower bound
                    // never goes below 0.
                    start = value.coerceIn(maxOf(0f, end - maxLength), maxOf(0f, end - minLength))
                } else {
                    // The same rule mirrored: with start 0.2, min 0.1, max 0.5, end is held to
                    // 0.3..0.7, and neither bound goes above 1.
                    end = value.coerceIn(minOf(1f, start + minLength), minOf(1f, start + maxLength))
                }
                listener?.onRangeChanged(start, end)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging != NONE) {
                dragging = NONE
                listener?.onRangeChangeFinished()
            }
        }
        // Consumes every event while enabled, including a down that missed both handles.
        return true
    }

    private companion object {
        const val NONE = 0
        const val LEFT = 1
        const val RIGHT = 2
    }
}
