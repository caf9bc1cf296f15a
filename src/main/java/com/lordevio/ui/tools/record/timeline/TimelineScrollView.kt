/*
 * Scrolls a single child horizontally and tracks the position as a fraction of the child's inner
 * width. When a layout changes the child's width, the range is read again and the view jumps to
 * its end, so a growing child keeps its newest part in sight.
 */
package com.lordevio.ui.tools.record.timeline

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.HorizontalScrollView
import app.util.getInnerWidth

class TimelineScrollView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    var scrollListener: ((Float) -> Unit)? = null
    var canScroll: Boolean = false
    private var currentScroll: Int = 0
    private var scrollRange = 0

    private val childView: View
      get() = getChildAt(0)

    fun reset(){
        canScroll = false
        currentScroll = 0
        scrollRange = 0
    }

    fun getScrollFraction(): Float {
        // The fraction of the scroll range already scrolled; values under 0.01, and the 0/0 of an
        // empty range, are reported as 1.
        val f = currentScroll / scrollRange.toFloat()

        return if (f < 0.01f || f.isNaN()) 1f else f
    }

    fun scrollToFraction(fraction: Float?) {
        if (fraction == null) return
        // A range of 2000 with fraction 0.25 scrolls to 500.
        scrollTo((scrollRange * fraction).toInt(), 0)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val currentSize: Int = childView.width
        super.onLayout(changed, left, top, right, bottom)

        if (childView.width - currentSize != 0) {
                scrollRange = getInnerWidth(childView)
                scrollTo(scrollRange, 0)
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        currentScroll = l

        // The fraction is passed on only when canScroll is set. Unlike getScrollFraction, the
        // value is not adjusted, so a zero range gives NaN or infinity.
        if (canScroll) scrollListener?.invoke(currentScroll / scrollRange.toFloat())

        super.onScrollChanged(l, t, oldl, oldt)
    }
}
