/*
 * Interpolates linearly between two RectF values for ValueAnimator, edge by edge. Every call
 * returns the same reused RectF, so a caller must copy the values before the next frame.
 */
package com.lordevio.ui.collage.widget.preview

import android.animation.TypeEvaluator
import android.graphics.RectF

class RectFEvaluator : TypeEvaluator<RectF> {

    private val rect = RectF()

    override fun evaluate(fraction: Float, startValue: RectF, endValue: RectF): RectF {
        // Exact endpoints are copied directly, so the last frame equals endValue with no float
        // drift.
        if (fraction == 0f) {
            rect.set(startValue)
            return rect
        }
        if (fraction == 1f) {
            rect.set(endValue)
            return rect
        }
        // For example, left going from 0 to 100 at fraction 0.25 gives 25.
        val left = startValue.left + (endValue.left - startValue.left) * fraction
        val top = startValue.top + (endValue.top - startValue.top) * fraction
        val right = startValue.right + (endValue.right - startValue.right) * fraction
        val bottom = startValue.bottom + (endValue.bottom - startValue.bottom) * fraction
        rect.set(left, top, right, bottom)
        return rect
    }
}
