/*
 * Draws a filled accent circle at the point given to showAt and keeps it pulsing: an endless
 * reversing animator moves the scale between 0.7 and 1 and redraws on each step. Nothing is drawn
 * until showAt has given a point, and the animator is cancelled when the view leaves the window.
 */
package com.lordevio.ui.speed.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import androidx.core.content.ContextCompat
import com.lordevio.ui.base.util.dpToPx
import photo.and.video.collage.R

/**
 * A pulsing touch mark showing where to tap, over the speed timeline.
 */
class TutorialCursorView(context: Context) : View(context) {

    private val radius = dpToPx(14f)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.accent)
    }
    /**
     * A negative x means no point has been given yet, and onDraw then draws nothing.
     */
    private var cursorX = -1f
    private var cursorY = -1f
    private var scale = 1f

    private val pulse = ValueAnimator.ofFloat(0.7f, 1f).apply {
        duration = 600L
        repeatMode = ValueAnimator.REVERSE
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener {
            scale = it.animatedValue as Float
            invalidate()
        }
    }

    /** Shows the mark at the point, in this view's coordinates. */
    fun showAt(x: Float, y: Float) {
        cursorX = x
        cursorY = y
        if (!pulse.isStarted) pulse.start()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height asks for the circle's diameter, within what the parent allows.
        val height = resolveSize((radius * 2).toInt(), heightMeasureSpec)
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), height)
    }

    override fun onDetachedFromWindow() {
        pulse.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        if (cursorX < 0) return
        val y = cursorY.coerceIn(0f, height.toFloat())
        // The mark fades as it grows: a scale of 0.7 gives alpha 127, and a scale of 1 gives 51,
        // which is raised to the floor of 60.
        paint.alpha = (255 * (1.2f - scale)).toInt().coerceIn(60, 255)
        canvas.drawCircle(cursorX, y, radius * scale, paint)
    }
}
