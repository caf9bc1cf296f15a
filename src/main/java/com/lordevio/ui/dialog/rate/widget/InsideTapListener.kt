/*
 * Reports one tap when a touch that starts inside a given view ends. The view's rect is measured
 * in screen coordinates so that it can be compared with the raw event coordinates. Subclasses
 * supply onTap.
 */
package com.lordevio.ui.dialog.rate.widget

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import app.util.getRectOnScreen
import com.lordevio.ui.base.util.dpToPxInt

abstract class InsideTapListener(private val touchView: View) : View.OnTouchListener {

    private var pressed: Boolean = false

    // The tap is reported only once.
    private var tapPending: Boolean = true

    private val slop = dpToPxInt(-10)
    private val bounds = Rect()
    private val location = intArrayOf(0, 0)

    /** WARNING: this view not call [View.performClick]. **/
    abstract fun onTap()

    private fun isInside(x: Float, y: Float): Boolean {
        touchView.getRectOnScreen(bounds, location)
        // Inset with a negative value grows the rect outward, so touches just past the edges still
        // count as inside.
        bounds.inset(slop, slop)
        return bounds.contains(x.toInt(), y.toInt())
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> pressed = isInside(event.rawX, event.rawY)
            // A cancel is treated like an up, and only the down position is checked, so sliding
            // outside before release still reports the tap.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (pressed && tapPending) {
                    tapPending = false
                    pressed = false
                    onTap()
                }
            }
        }
        return false
    }
}
