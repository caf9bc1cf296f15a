/*
 * Records where a touch goes down. When the finger lifts within 20 pixels of that point and
 * anchorView is set, it feeds MotionLayout a synthetic down at the anchor's horizontal center and
 * a move to the lift point, then passes on the real up. The parent is asked not to intercept from
 * the down onward. That request is lifted on an up that sends the synthetic events, or on cancel.
 */
package com.lordevio.ui.collage.widget

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.motion.widget.MotionLayout
import kotlin.math.abs

abstract class AnchoredMotionLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MotionLayout(context, attrs, defStyleAttr) {

    /**
     * When null, every up passes straight through and the parent's intercept block stays until a
     * cancel.
     */
    var anchorView: View? = null
    /**
     * Null until the first ACTION_DOWN; after that it holds the last down position.
     */
    var startX: Float? = null
    var startY: Float? = null

    /**
     * True only when both start values exist and no axis moved more than 20 pixels; e.g. down
     * (100,50) and up (118,65) passes, while up (121,50) fails.
     */
    private fun isWithinSlop(downX: Float?, upX: Float, downY: Float?, upY: Float): Boolean {
        return if (downX == null || downY == null) {
            false
        } else !(abs(downX - upX) > 20) && !(abs(downY - upY) > 20)
    }

    private fun dispatchToAnchor(ev: MotionEvent) {
        val anchorX = if (anchorView != null) x + width / 2 else 0f
        // The synthetic events go out only when this layout's own x plus half its width is
        // positive.
        if (anchorX > 0) {
            val downTime = SystemClock.uptimeMillis()
            val eventTime = SystemClock.uptimeMillis()
            // A down at the anchor's center x with the real touch y, followed by a move to the
            // real point, so MotionLayout sees a drag that starts from the anchor.
            super.dispatchTouchEvent(
                MotionEvent.obtain(
                    downTime, eventTime,
                    MotionEvent.ACTION_DOWN,
                    anchorView!!.x + anchorView!!.width / 2,
                    ev.y, 0
                )
            )
            super.dispatchTouchEvent(
                MotionEvent.obtain(
                    SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_MOVE,
                    ev.x, ev.y, 0
                )
            )
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                startX = ev.x
                startY = ev.y
            }
            MotionEvent.ACTION_UP -> {
                val touchX = ev.x
                val touchY = ev.y
                if (isWithinSlop(startX, touchX, startY, touchY) && anchorView != null) {
                    dispatchToAnchor(ev)
                    parent?.requestDisallowInterceptTouchEvent(false)
                    return super.dispatchTouchEvent(ev)
                }
            }
            MotionEvent.ACTION_CANCEL -> parent?.requestDisallowInterceptTouchEvent(false)
        }
        return super.dispatchTouchEvent(ev)
    }
}
