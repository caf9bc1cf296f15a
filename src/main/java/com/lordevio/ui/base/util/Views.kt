/*
 * Small canvas, bounds, measuring and margin helpers for custom views, with @JvmName forms for
 * Java callers.
 */
package com.lordevio.ui.base.util

import android.graphics.Canvas
import android.graphics.RectF
import android.graphics.Region
import android.os.Build
import android.view.View
import android.view.ViewGroup

fun Canvas.clipOutside(rect: RectF) {
    // clipOutRect exists from API 26; older versions clip with Region.Op.DIFFERENCE instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        clipOutRect(rect)
    } else {
        clipRect(rect, Region.Op.DIFFERENCE)
    }
}

@JvmName("clipOutsideOf")
fun clipOutside(canvas: Canvas, rect: RectF) = canvas.clipOutside(rect)

fun View.fillBounds(rect: RectF) {
    // Uses the layout position plus translation in parent coordinates, ignoring scale and
    // rotation.
    rect.run {
        top = this@fillBounds.top + translationY
        bottom = this@fillBounds.bottom + translationY
        left = this@fillBounds.left + translationX
        right = this@fillBounds.right + translationX
    }
}

@JvmName("fillBoundsOf")
fun fillBounds(view: View, rect: RectF) = view.fillBounds(rect)

fun resolveMeasuredSize(desiredSize: Int, measureSpec: Int): Int {
    val mode: Int = View.MeasureSpec.getMode(measureSpec)
    val size: Int = View.MeasureSpec.getSize(measureSpec)
    return when (mode) {
        View.MeasureSpec.EXACTLY -> size
        // AT_MOST caps the wanted size: a desired size of 300 with a spec size of 200 gives 200.
        View.MeasureSpec.AT_MOST -> if (desiredSize < size) desiredSize else size
        View.MeasureSpec.UNSPECIFIED -> desiredSize
        else -> desiredSize
    }
}

fun View.setTopMargin(topMargin: Int) {
    (layoutParams as ViewGroup.MarginLayoutParams).apply {
        this.topMargin = topMargin
        layoutParams = this
    }
}
