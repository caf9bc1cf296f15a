/*
 * Draws an audio trim strip on top of BaseRangeView. It paints a vertical gradient track, the
 * waveform for the current uri, a translucent overlay tied to the select rect, two black handles
 * with white grip lines, and a white playback cursor. The track, select and handle rects come from
 * the base class: updateHandles rebuilds the grip lines whenever the base recomputes the handles,
 * and onLayout rebuilds the gradient. Setting uri or progress triggers a redraw. A confirmed
 * single tap inside the track reports the tapped fraction through onProgressListener, and every
 * touch event is still passed to the base class.
 */
package com.lordevio.ui.tools.widget.audio

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.net.Uri
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import com.lordevio.ui.base.util.clipOutside
import com.lordevio.ui.base.util.dimen
import com.lordevio.ui.base.util.dpToPx
import com.lordevio.ui.base.util.dpToPxInt
import com.lordevio.ui.edit.widget.range.BaseRangeView
import com.lordevio.ui.tools.audio.waveform.AudioPreviewManager
import photo.and.video.collage.R
import kotlin.math.ceil

class CutAudioRangeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseRangeView(context, attrs, defStyleAttr) {

    private val dimPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val selectPaint = Paint()

    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val handleStrokeWidth = 2f.dpToPx
    private val handleHeight = 10f.dpToPx
    /**
     * Holds two vertical segments as x0,y0,x1,y1 quadruples, the left grip in slots 0–3 and the
     * right grip in slots 4–7, so one drawLines call paints both.
     */
    private val handleLines = FloatArray(8)

    private val fingerPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val amplitudeWidth = context.dimen(R.dimen.edit_track_width_amplitude)

    private val margin = 24.dpToPxInt

    private val trackStartColor = ContextCompat.getColor(context, R.color.edit_property_track_start)
    private val trackEndColor = ContextCompat.getColor(context, R.color.edit_property_track_end)
    private val lineColor = ContextCompat.getColor(context, R.color.edit_property_track_line)

    private val amplitudePaint = Paint()
    private val cursorPaint = Paint()

    private val cursorWidth = 1f.dpToPx

    var uri: Uri? = null
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Fraction of the track width where the cursor sits; the value -1 hides the cursor.
     */
    var progress = -1f
        set(value) {
            field = value
            invalidate()
        }

    var onProgressListener: ((Float) -> Unit)? = null

    private fun drawAmplitude(canvas: Canvas, amplitudes: FloatArray) {
        // Saving and restoring the canvas keeps the translate and scale from affecting the
        // selection, handles and cursor drawn afterwards.
        val save = canvas.save()
        // amplitude lines are in unit coordinates; scale them onto the track
        canvas.translate(line.left, line.centerY() - 0.5f)
        // Traced through both transforms, a point (x, y) lands at (line.left + x * amplitudeWidth,
        // centerY + (y - 0.5) * height). So y = 0 hits line.top, y = 1 hits line.bottom, and x = 3
        // sits three amplitude widths right of the track start.
        canvas.scale(amplitudeWidth, line.height(), 0f, 0.5f)
        canvas.drawLines(amplitudes, amplitudePaint)
        canvas.restoreToCount(save)
    }

    private fun drawTrack(canvas: Canvas) {
        canvas.drawRect(line, trackPaint)
    }

    /**
     * Runs after the base class has placed the handle rects. Each grip is a handleHeight-tall
     * vertical segment centred on its handle, with coordinates rounded up; with handleHeight 10 px
     * and a centre y of 50, the grip spans 45 to 55.
     */
    override fun updateHandles() {
        super.updateHandles()
        val half = ceil(handleHeight / 2f)
        handleLines[0] = ceil(fingerLeftDraw.centerX())
        handleLines[1] = ceil(fingerLeftDraw.centerY() - half)
        handleLines[2] = ceil(handleLines[0])
        handleLines[3] = ceil(fingerLeftDraw.centerY() + half)

        handleLines[4] = ceil(fingerRightDraw.centerX())
        // The right grip reuses the left grip's top and bottom, so both grips share the left
        // handle's vertical span.
        handleLines[5] = handleLines[1]
        handleLines[6] = handleLines[4]
        handleLines[7] = handleLines[3]
    }

    private fun drawHandles(canvas: Canvas) {
        canvas.drawRect(fingerLeftDraw, fingerPaint)
        canvas.drawRect(fingerRightDraw, fingerPaint)
        canvas.drawLines(handleLines, handlePaint)
    }

    private fun drawCursor(canvas: Canvas) {
        // Example: with line.left 24, width 400 and progress 0.25, the cursor x is ceil(24 + 100)
        // = 124.
        val offset = ceil(line.left + line.width() * progress)
        if (progress != -1f) canvas.drawLine(
            offset,
            line.top,
            offset,
            line.bottom,
            cursorPaint
        )
    }

    private fun drawSelection(canvas: Canvas) {
        val save = canvas.save()
        // The translucent track fill is drawn under the clip that clipOutside sets for the select
        // rect, and the saved count restores the clip before the handles are drawn.
        clipOutside(canvas, select)
        canvas.drawRect(line, selectPaint)
        canvas.restoreToCount(save)
    }

    /**
     * Later draws cover earlier ones, so the cursor lies on top of the handles, and the overlay
     * lies over the waveform. The waveform is skipped whenever AudioPreviewManager returns no
     * amplitudes for the uri.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawTrack(canvas)
        val amplitudes = AudioPreviewManager.getWaveform(uri)?.amplitudes
        if (amplitudes != null) {
            drawAmplitude(canvas, amplitudes)
        }
        drawSelection(canvas)
        drawHandles(canvas)
        drawCursor(canvas)
    }

    private fun updateShader() {
        // The gradient spans y 0 to the track height and is clamped beyond it. It is rebuilt on
        // every layout because line.height() can change.
        trackPaint.shader = LinearGradient(
            0f, 0f, 0f, line.height(),
            intArrayOf(trackStartColor, trackEndColor),
            floatArrayOf(0f, 1f),
            Shader.TileMode.CLAMP
        )
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        updateShader()
    }

    private fun initPaints() {
        trackPaint.style = Paint.Style.FILL

        fingerPaint.style = Paint.Style.FILL
        fingerPaint.color = Color.BLACK

        dimPaint.color = Color.BLACK
        // Alpha is on a 0–255 scale, so 120 is roughly half opaque.
        dimPaint.alpha = 120

        selectPaint.color = Color.BLACK
        selectPaint.alpha = 90

        handlePaint.strokeWidth = handleStrokeWidth
        handlePaint.color = Color.WHITE
        handlePaint.style = Paint.Style.STROKE
        handlePaint.strokeCap = Paint.Cap.ROUND
        amplitudePaint.strokeWidth = 1f
        amplitudePaint.style = Paint.Style.STROKE
        amplitudePaint.color = lineColor

        cursorPaint.color = Color.WHITE
        cursorPaint.strokeWidth = cursorWidth
        cursorPaint.style = Paint.Style.STROKE
    }

    private fun notifyProgress(value: Float) {
        onProgressListener?.invoke(value)
    }

    private val gestureDetector = GestureDetectorCompat(
        context,
        object : GestureDetector.SimpleOnGestureListener() {
            // Claiming double taps means a quick second tap does not also count as a seek.
            override fun onDoubleTap(e: MotionEvent) = true
            override fun onLongPress(e: MotionEvent) = Unit
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                val x = e.x
                val y = e.y
                if (line.contains(x, y)) {
                    // Example: with line.left 24 and width 400, a tap at x 224 reports 0.5. Taps
                    // outside the track report nothing.
                    notifyProgress((x - line.left) / line.width())
                }
                return true
            }
        }
    )

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The detector's result is ignored; the base class alone decides whether the event is
        // consumed.
        gestureDetector.onTouchEvent(event)
        return super.onTouchEvent(event)
    }


    init {
        initPaints()
    }
}
