/*
 * Draws a horizontal pill-shaped progress bar: a full-width rounded track in the border color and
 * a white fill whose width follows a progress fraction from 0 to 1. onLayout builds the rectangles
 * and the clip circle from the padded bounds. setProgress clamps the value and invalidates, and
 * onDraw paints from that cached geometry.
 */
package com.lordevio.ui.processing.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import photo.and.video.collage.R

class ProgressView @JvmOverloads constructor(context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private val bounds = RectF()
    private var progress = 0f
    private var borderColor = Color.TRANSPARENT
    private var progressColor = Color.WHITE

    private lateinit var borderPaint: Paint

    private lateinit var progressPaint: Paint

    private val borderRect = RectF()

    private val progressRect = RectF()

    private val clipPath = Path()

    private fun drawProgress(canvas: Canvas) {
        val radius = borderRect.height() / 2
        canvas.drawRoundRect(borderRect, radius, radius, borderPaint)
        if (progress == 0f)
            return
        val progressWidth = borderRect.width() * progress
        // Above one diameter the fill is wide enough to be its own rounded bar; at or below it,
        // the rounded corners would not fit, so the clipped circle is used instead.
        if (progressWidth > radius * 2) {
            progressRect.right = borderRect.left + borderRect.width() * progress
            canvas.drawRoundRect(progressRect, radius, radius, progressPaint)
        } else {
            // Too short for a rounded bar: slide a circle into the clipped left cap
            val count = canvas.save()
            canvas.clipPath(clipPath)
            // Example: height 20 gives radius 10; with width 200 and progress 0.05 the fill is 10
            // wide, so the circle shifts left by 10 and half of the cap shows.
            canvas.translate(progressWidth - radius * 2, 0f)
            canvas.drawCircle(borderRect.left + radius, borderRect.top + radius, radius, progressPaint)
            canvas.restoreToCount(count)
        }
    }

    private fun initPaints() {
        progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        progressPaint.style = Paint.Style.FILL
        progressPaint.color = progressColor
        borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        borderPaint.style = Paint.Style.FILL
        borderPaint.color = borderColor
    }

    fun getProgress(): Float {
        return progress
    }

    fun setProgress(progress: Float) {
        this.progress = progress
        // Clamps to the 0..1 range that drawProgress multiplies widths by.
        if (this.progress > 1f)
            this.progress = 1f
        if (this.progress < 0)
            this.progress = 0f
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawProgress(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Geometry is rebuilt once the view has its final size, so onDraw allocates nothing.
        bounds.left = paddingLeft.toFloat()
        bounds.top = paddingTop.toFloat()
        bounds.right = width.toFloat() - paddingRight
        bounds.bottom = height.toFloat() - paddingBottom
        borderRect.left = bounds.left
        borderRect.right = bounds.right
        borderRect.top = bounds.top
        borderRect.bottom = bounds.bottom
        progressRect.top = bounds.top
        progressRect.left = bounds.left
        // The fill starts empty; drawProgress moves its right edge.
        progressRect.right = bounds.left
        progressRect.bottom = bounds.bottom
        clipPath.reset()
        val radius = borderRect.height() / 2
        // This left cap circle is the clip used when the fill is shorter than one diameter.
        clipPath.addCircle(borderRect.left + radius, borderRect.top + radius, radius, Path.Direction.CW)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Asks for twice the suggested minimum height plus padding, and the minimum width plus
        // padding.
        setMeasuredDimension(resolveSizeAndState(paddingLeft + paddingRight + suggestedMinimumWidth, widthMeasureSpec, 1),
                resolveSizeAndState((paddingBottom + paddingTop + suggestedMinimumHeight * 2f).toInt(),
                        heightMeasureSpec, 1))
    }

    /**
     * This block sits after the field initializers, so the border color set here is not reset to
     * transparent; initPaints copies the colors, so they must be set first.
     */
    init {
        borderColor = ContextCompat.getColor(context, R.color.more)
        initPaints()
    }
}
