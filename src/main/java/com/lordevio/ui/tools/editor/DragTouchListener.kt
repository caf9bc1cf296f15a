/*
 * Turns the touches on one overlay view into one-finger moves, two-finger scaling and rotation,
 * taps, and drops on the delete button. Each event goes first to a GestureDetector for taps and
 * then through a switch on the masked action. The fields carry state from one event to the next:
 * the last raw finger position, whether the slop has been crossed, and the scale, rotation, span
 * and finger vector captured when a gesture began. ACTION_UP or ACTION_CANCEL ends the gesture and
 * decides whether the remove listener or the change listener is told.
 */
package com.lordevio.ui.tools.editor

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import app.util.getScreenRect
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Moves an overlay view with one finger and scales/rotates it with two. While a drag runs the
 * delete button shows; dropping the view on it asks removeListener to remove the view, any other
 * release reports the new placement to changeListener. A tap goes to clickListener.
 */
class DragTouchListener(
    context: Context,
    private val parent: EditorView,
    private val view: View,
    private val deleteButton: View?,
    private val deleteBackground: View?,
    private val isScaleRotateEnabled: Boolean,
    private val removeListener: ViewRemoveListener,
    private val clickListener: EditorItemClickListener?,
    private val changeListener: ViewChangeListener
) : View.OnTouchListener {

    /**
     * Gets every event in onTouch before the switch, so on a tap the click listener runs before
     * the ACTION_UP branch. A listener that only mirrors the view flips the sign of scaleX, which
     * the abs() check there ignores, so a tap reports no change.
     */
    private val tapDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            clickListener?.onItemClick(view)
            return true
        }
    })

    private var lastX = 0f
    private var lastY = 0f
    private var dragging = false
    private var startSpan = 0f
    private var startScale = 1f
    private var startRotation = 0f
    private val startVector = Vector2D()
    private val currentVector = Vector2D()
    private val location = IntArray(2)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        tapDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // This is the baseline for the end-of-gesture check. It is stored as a magnitude
                // so that a mirrored view still compares equal.
                startScale = abs(view.scaleX)
                startRotation = view.rotation
                lastX = event.rawX
                lastY = event.rawY
                dragging = false
                // bringToFront reorders the parent's children, and the invalidate makes the parent
                // redraw in the new order.
                view.bringToFront()
                parent.invalidate()
            }
            // Only the arrival of a second finger arms scaling. startSpan > 0 is what lets
            // ACTION_MOVE scale, and the start values are captured again here so the pinch works
            // relative to the current size.
            MotionEvent.ACTION_POINTER_DOWN -> if (isScaleRotateEnabled && event.pointerCount == 2) {
                startSpan = span(event)
                startScale = abs(view.scaleX)
                startRotation = view.rotation
                startVector.set(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0))
            }
            MotionEvent.ACTION_MOVE -> {
                // SLOP is in raw pixels. A finger that moves 8 or fewer pixels along each axis
                // stays a tap and never shows the delete button.
                if (!dragging && (abs(event.rawX - lastX) > SLOP || abs(event.rawY - lastY) > SLOP)) {
                    dragging = true
                    showDelete(true)
                }
                // One finger moves the view by the raw delta since the last event. Raw coordinates
                // are used because coordinates relative to the view would shift as the view itself
                // moves.
                if (dragging && event.pointerCount == 1) {
                    view.translationX += event.rawX - lastX
                    view.translationY += event.rawY - lastY
                    lastX = event.rawX
                    lastY = event.rawY
                    (deleteButton as? BottomDeleteButton)?.setFilledWithHaptic(isOverDelete(event))
                } else if (isScaleRotateEnabled && event.pointerCount >= 2 && startSpan > 0f) {
                    // Scale follows the ratio of the finger spans and is clamped. From scale 1
                    // with a startSpan of 200, a span of 400 gives 2, while a span of 40 would
                    // give 0.2 and is held at 0.3.
                    val scale = max(MIN_SCALE, min(MAX_SCALE, startScale * span(event) / startSpan))
                    // A mirrored (flipped) view keeps its mirroring.
                    view.scaleX = if (view.scaleX < 0) -scale else scale
                    view.scaleY = scale
                    currentVector.set(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0))
                    val angle = startVector.angleTo(currentVector)
                    // Rotation is the angle between the finger vector at pointer-down and the
                    // vector now, added to the rotation at that moment. A NaN angle leaves the
                    // rotation unchanged.
                    if (!angle.isNaN()) view.rotation = startRotation + angle
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // The finger left on screen continues the drag from where it is.
                val remaining = if (event.actionIndex == 0) 1 else 0
                // getX and getY are relative to the view, so adding the view's screen location
                // makes the next one-finger move measure from the finger that stays down. Clearing
                // startSpan stops scaling until two fingers are down again.
                lastX = event.getX(remaining) + location(view).first
                lastY = event.getY(remaining) + location(view).second
                startSpan = 0f
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Only a release counts as a drop. ACTION_CANCEL hides the button and at most
                // reports a change.
                val overDelete = dragging && event.actionMasked == MotionEvent.ACTION_UP && isOverDelete(event)
                showDelete(false)
                (deleteButton as? BottomDeleteButton)?.filled = false
                // A drop on the delete button asks only for removal. Otherwise a change is
                // reported when the view was dragged or its scale magnitude or rotation differs
                // from the gesture's start, so a plain tap reports nothing.
                if (overDelete) {
                    removeListener.onRemoveRequested(view)
                } else if (dragging || abs(view.scaleX) != startScale || view.rotation != startRotation) {
                    changeListener.onChangeRequested(view)
                }
                dragging = false
            }
        }
        // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
        // this listener.
        return true
    }

    private fun location(target: View): Pair<Float, Float> {
        target.getLocationOnScreen(location)
        return location[0].toFloat() to location[1].toFloat()
    }

    /**
     * Returns false when there is no delete button or it is hidden, which is the case until a drag
     * crosses the slop. Otherwise it tests the finger's raw position against the button's rect.
     */
    private fun isOverDelete(event: MotionEvent): Boolean {
        val button = deleteButton ?: return false
        if (button.visibility != View.VISIBLE) return false
        val rect: Rect = button.getScreenRect()
        return rect.contains(event.rawX.toInt(), event.rawY.toInt())
    }

    private fun showDelete(show: Boolean) {
        val visibility = if (show) View.VISIBLE else View.GONE
        deleteButton?.visibility = visibility
        deleteBackground?.visibility = visibility
    }

    /**
     * Distance between pointers 0 and 1. Both callers reach it only with at least two pointers
     * down.
     */
    private fun span(event: MotionEvent): Float {
        val dx = event.getX(1) - event.getX(0)
        val dy = event.getY(1) - event.getY(0)
        return sqrt(dx * dx + dy * dy)
    }

    private companion object {
        const val SLOP = 8f
        const val MIN_SCALE = 0.3f
        const val MAX_SCALE = 6f
    }
}
