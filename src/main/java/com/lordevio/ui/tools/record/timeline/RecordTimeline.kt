/*
 * Draws a recording timeline as a gradient bar whose width follows duration, with rounded
 * amplitude bars laid over it. addAmplitude feeds samples in, keeping one per 90 of duration, and
 * scales each into barHeights against the view height. Setting duration only redraws. reset and
 * setDurationFraction also recompute progressRect and request a layout, so onMeasure can size the
 * view to the new bar width plus padding. rightToLeft, cleared by setStaticMode, chooses where the
 * bar and its chunks are placed.
 */
package com.lordevio.ui.tools.record.timeline

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.lordevio.ui.base.util.adjustRatio
import com.lordevio.ui.base.util.displayWidth
import com.lordevio.ui.base.util.dpToPx
import photo.and.video.collage.R

class RecordTimeline @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private lateinit var progressPaint: Paint
    private lateinit var chunkPaint: Paint
    private var bounds = RectF()
    private var progressRect = RectF()

    var lastSampleMs: Long = 0
    private var barHeights = arrayListOf<Float>()
    private var defaultHeight: Float = 0f
    /**
     * It starts equal to defaultHeight, which marks that no nonzero sample has yet fixed it from
     * the view height.
     */
    private var maxBarHeight: Float = defaultHeight
    private var minBarHeight: Float = dpToPx(6f)
    private var smoothingEnabled = false
    var changeSizeListener: (() -> Unit)? = null
    private var verticalMargin = dpToPx(10f)

    private var rightToLeft = true

    var duration: Long = 0
    set(duration) {
        field = duration
        invalidate()
    }

    init {
        initPaints()
    }

    private fun refreshLayout(){
        updateProgressBounds()
        requestLayout()
    }

    fun reset() {
        duration = 0
        // A new recording starts with no bars and takes samples from its own time 0.
        lastSampleMs = 0
        barHeights.clear()
        rightToLeft = true
        refreshLayout()
    }

    /**
     * Scales the stored duration: 4000 with fraction 0.5 gives 2000, which halves the bar width.
     */
    fun setDurationFraction(fraction: Float) {
        duration = (duration * fraction).toLong()
        refreshLayout()
    }

    fun setStaticMode() {
        rightToLeft = false
        requestLayout()
    }

    /**
     * The bar grows by half the display width for every 5000 of duration. With a 1400 px display,
     * bounds.right is 700, so 2500 gives left 350 and width 350, and 10000 gives left -700 and
     * width 1400.
     */
    private fun updateProgressBounds() {
        val progress = duration.toFloat() / 5000f
        progressRect.left = bounds.right * (1 - progress)
    }

    fun addAmplitude(duration: Long, amplitude: Int) {
        // Takes at most one sample per step of more than 90; lastSampleMs moves only when a
        // sample is taken, so closer calls are dropped.
        if (duration - lastSampleMs > 90) {
            lastSampleMs = duration
            addSample(amplitude)
        }
    }

    /**
     * Places one bar every displayWidth/100 after a gap of displayWidth/35, drawing only indices
     * that have a sample, oldest first. With a 1400 px display (gap 40, step 14) and a 350 wide
     * rect, right-to-left gives (350-40)/14 = 22, less one, so 21 bars. The static layout gives
     * (350-80)/14 = 19, plus one, less one, so 19 bars.
     */
    private fun drawChunks(canvas: Canvas, rect: RectF) {
        val drawingSpace = displayWidth(context) / 35
        val chunkWidth = displayWidth(context) / 100
        var count: Int
        if (rightToLeft) {
            count = ((progressRect.width() - drawingSpace) / chunkWidth).toInt()
        } else {
            count = ((progressRect.width() - drawingSpace * 2) / chunkWidth).toInt() + 1
        }
        --count
        for (i in 0 until count) {
            if (barHeights.size > i) {
                val left = rect.left + (i * chunkWidth + drawingSpace)
                // Each bar is half a step wide and centred on height/2, since the rect height plus
                // both paddings equals the view height.
                val chunkBounds = RectF(
                        left, (progressRect.height() + paddingBottom + paddingTop) / 2 - barHeights[i] / 2,
                        left + chunkWidth / 2, (progressRect.height() + paddingBottom + paddingTop) / 2 + barHeights[i] / 2
                )
                canvas.drawRoundRect(chunkBounds, 16f, 16f, chunkPaint)
            }
        }
    }

    private fun drawProgress(canvas: Canvas) {
        val corners = bounds.height() / 3
        val factor = duration.toFloat() / 5000f
        updateProgressBounds()

        if (duration >= 0) {
            if (rightToLeft) {
                // The bar ends at paddingRight, which is half the display width once attached, and
                // extends left from there by its width.
                val rect = RectF(
                        paddingRight - progressRect.width(), progressRect.top,
                        paddingRight.toFloat(), progressRect.bottom
                )
                val path = buildRoundedPath(rect, corners)

                // Below 1000 of duration the bar can be narrower than the corner radius, and the
                // path's arcs would then reach past its left side. The clip stays for the rest of
                // this draw, chunks included.
                if (factor < 0.2f) {
                    canvas.clipRect(rect)
                }

                canvas.drawPath(path, progressPaint)

                drawChunks(canvas, rect)
            } else {
                val rect = RectF(
                        paddingLeft.toFloat(), progressRect.top,
                        paddingLeft + progressRect.width(), progressRect.bottom
                )

                canvas.drawRoundRect(rect, 0.9f * corners, 0.9f * corners, progressPaint)

                drawChunks(canvas, rect)
            }
        }
    }

    private fun addSample(amplitude: Int) {
        // A silent sample repeats the last bar, or the minimum height when there is none yet.
        if (amplitude == 0) {
            if (barHeights.isNotEmpty()) barHeights.add(
                    barHeights.size,
                    barHeights[barHeights.size - 1]
            )
                else barHeights.add(
                    0,
                    minBarHeight
                )
            return
        }

        // The ceiling is fixed from the view height on the first nonzero sample and is only
        // lowered afterwards, so a view that grows keeps the earlier ceiling.
        if (maxBarHeight == defaultHeight) {
            maxBarHeight = height - verticalMargin * 2
        } else if (maxBarHeight > height - verticalMargin * 2) {
            maxBarHeight = height - verticalMargin * 2
        }
        // Maps the amplitude onto the available bar height range
        var bodyDivisionFactor = 13760f
        // An amplitude of 13760 spans the whole range. With height 200, margin 20 and minimum 12,
        // max is 160 and 6880 maps to 6880 * 148 / 13760 = 74, which becomes 86 after the minimum
        // is added. Larger results are capped at 160.
        val normalizedHeight = amplitude / (bodyDivisionFactor / (maxBarHeight - minBarHeight))
        var adjustedHeight = if (smoothingEnabled && barHeights.isNotEmpty()) {
            adjustRatio(
                normalizedHeight, barHeights.last() - minBarHeight,
                2.2f, 2.2f
            )
        } else normalizedHeight


        adjustedHeight += minBarHeight
        if (adjustedHeight > maxBarHeight) adjustedHeight = maxBarHeight
        else if (adjustedHeight < minBarHeight) adjustedHeight = minBarHeight

        barHeights.add(barHeights.size, adjustedHeight)
    }

    /**
     * Initializes all necessary paints and styles
     */
    private fun initPaints() {
        progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        progressPaint.style = Paint.Style.FILL
        chunkPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        chunkPaint.style = Paint.Style.FILL
    }

    /**
     * Builds a rectangular path with rounded corners
     * @param rect bounds of the rounded rectangle
     * @param radius radius of the corner rounding
     * @return a path representing the rounded rectangle
     */
    private fun buildRoundedPath(rect: RectF, radius: Float): Path {
        val path = Path()
        val width = rect.right - rect.left
        val height = rect.bottom - rect.top

        // A zero or negative size gives an empty path, so nothing is drawn.
        if (width <= 0 || height <= 0) return path

        // Only the left side gets rounded corners, and the right edge stays straight. With radius
        // a third of the height, dy leaves the last third for the straight left edge.
        val dx = width - radius
        val dy = height - 2 * radius

        path.moveTo(rect.right, rect.top)               //Starting point at the top right corner

        path.rLineTo(-dx, 0f)                       //Top line

        path.rQuadTo(-radius, 0f, -radius, radius)      //Arc on the top left
        path.rLineTo(0f, dy)                            //Left line
        path.rQuadTo(0f, radius, radius, radius)        //Arc on the bottom left

        path.rLineTo(dx, 0f)                            //Bottom line
        path.rLineTo(0f, 0f)
        path.rLineTo(0f, -dy)                           //Right line
        path.close()                                    //Close

        return path
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawProgress(canvas)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val padding = (displayWidth(context)) / 2
        setPadding(padding, paddingTop, padding, paddingBottom)
    }

    /**
     * Performing general setup of the view's layout
     * such as creating objects during the initial layout of the view
     */
    @SuppressLint("DrawAllocation")
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val padding = displayWidth(context) / 2
        setPadding(padding, paddingTop, padding, paddingBottom)

        //Initialize bounds
        bounds.left = displayWidth(context)/2f
        bounds.right = displayWidth(context)/2f
        bounds.top = paddingTop.toFloat()
        bounds.bottom = height.toFloat() - paddingBottom

        progressRect.top = bounds.top
        // This leaves progressRect zero wide at its last right edge until drawProgress or
        // refreshLayout recomputes its left side.
        progressRect.left = progressRect.right
        progressRect.right = bounds.right
        progressRect.bottom = bounds.bottom

        //Init progress gradient
        if (progressPaint.shader !is LinearGradient) {
            val startColor = ContextCompat.getColor(context, R.color.record_gradient_start)
            val endColor = ContextCompat.getColor(context, R.color.record_gradient_end)

            val recordTimelineGradient = LinearGradient(
                    0f, paddingTop.toFloat(), 0f, height.toFloat() - paddingBottom,
                    startColor, endColor, Shader.TileMode.CLAMP
            )

            progressPaint.shader = recordTimelineGradient
            progressPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
        }
        //Init chunks gradient
        if (chunkPaint.shader !is LinearGradient) {
            val startColor = ContextCompat.getColor(context, R.color.record_bar_gradient_start)
            val endColor = ContextCompat.getColor(context, R.color.record_bar_gradient_end)

            val barGradient = LinearGradient(
                    0f, paddingTop + verticalMargin, 0f, height.toFloat() - paddingBottom - verticalMargin,
                    startColor, endColor, Shader.TileMode.CLAMP
            )

            chunkPaint.shader = barGradient
            chunkPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val minHeight = paddingBottom + paddingTop + (2f * suggestedMinimumHeight)
        val heightSize = resolveSizeAndState(minHeight.toInt(), heightMeasureSpec, 1)

        // With mode UNSPECIFIED the spec equals its size, so this adds the progressRect width.
        val progressWidthSpec = MeasureSpec.makeMeasureSpec(progressRect.width().toInt(), MeasureSpec.UNSPECIFIED)

        // With a 1400 px display and a 350 wide bar, the view measures 700 + 700 + 350 = 1750.
        setMeasuredDimension(paddingLeft + paddingRight + progressWidthSpec, heightSize)
    }
}
