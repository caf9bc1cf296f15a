/*
 * Hands every touch event to the gesture detector and reports it consumed, so taps keep being
 * detected.
 */
package com.lordevio.ui.edit.player

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

internal class GestureTouchListener(private val detector: GestureDetector) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        detector.onTouchEvent(event)
        return true
    }
}
