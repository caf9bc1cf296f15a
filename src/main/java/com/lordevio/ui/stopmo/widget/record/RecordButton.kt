/*
 * Draws a circular record control: a filled disc, an outer ring, an optional centered bitmap and a
 * progress arc that sweeps clockwise from the top while a take runs. A press starts a take, which
 * enlarges the view and runs a linear int animator whose values are elapsed milliseconds. Each
 * value passes through onAnimationUpdate to onRecordTick, which stores it in currentTime and so
 * triggers a redraw. The take ends on release, when the animator reaches duration, or on detach,
 * and a RecordListener hears of progress, the 2-second threshold and the end.
 */
package com.lordevio.ui.stopmo.widget.record

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import app.util.getAccentColor
import com.lordevio.ui.base.util.dpToPx
import photo.and.video.collage.R

open class RecordButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), ValueAnimator.AnimatorUpdateListener {
    var isRecording = false
    /**
     * Elapsed milliseconds of the current take; every assignment schedules a redraw through
     * postInvalidate, so onDraw picks up the new arc angle.
     */
    var currentTime = 0L
        set(value) {
            field = value
            postInvalidate()
        }

    private lateinit var progressBounds: RectF

    private var progressAngle = 0f

    private lateinit var paintButton: Paint
    private lateinit var paintProgressEmpty: Paint
    private lateinit var paintProgressFill: Paint

    var bitmap: Bitmap? = null
    var recordListener: RecordListener? = null

    var progressAnimator: Animator? = null

    /**
     * Makes onRecordThreshold fire at most once per take; startProgressAnimator clears it.
     */
    private var thresholdReached: Boolean = false

    private var buttonRadius = dpToPx(28f)
    private var progressStrokeWidth = dpToPx(4f)
    private var progressPadding = dpToPx(6f)
    private var progressInset = dpToPx(6f)

    private var buttonColor = Color.WHITE
    private var progressEmptyColor = Color.LTGRAY
    private var progressFillColor = Color.BLUE

    private var bitmapResId = -1

    private var scaleFactor = 1.4f

    /**
     * Length of one take in milliseconds; it is also the animator's end value, so animated values
     * equal elapsed milliseconds.
     */
    var duration = 5000L // 5 sec
    /**
     * Canvas angles run clockwise from three o'clock, so 270 starts the arc at the top.
     */
    private val startAngle = 270f

    private var label = ""

    /**
     * Attributes must be read first, since the paints, bitmap and animator all copy values that
     * readAttributes may override.
     */
    init {
        readAttributes(context, attrs, defStyleAttr)
        initBounds()
        initPaints()
        loadBitmap(context)

        setupAnimator()
    }

    private fun createProgressAnimator(): ValueAnimator {
        // Runs from 0 to duration over duration ms at a constant rate, so a value of 1250 means
        // 1.25 s elapsed; the last tick is exactly duration, which onRecordTick uses to stop.
        return ObjectAnimator.ofInt(0, duration.toInt()).apply {
            addUpdateListener(this@RecordButton)
            interpolator = LinearInterpolator()
            duration = this@RecordButton.duration
        }
    }

    private fun setupAnimator() {
        progressAnimator = createProgressAnimator()
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int = 0) {
        attrs?.let {
            // The accent color is only the fill default, replaced when the XML sets
            // recordProgressFillColor; if reading it throws, blue stays.
            progressFillColor = try {
                context.getAccentColor()
            } catch (e: Exception) {
                progressFillColor
            }
            val array = context.theme.obtainStyledAttributes(it, R.styleable.RecordButton, defStyleAttr, defStyleRes)
            try {
                with(array) {
                    buttonRadius = getDimension(R.styleable.RecordButton_recordButtonRadius, buttonRadius)
                    progressStrokeWidth = getDimension(R.styleable.RecordButton_recordProgressStrokeWidth, progressStrokeWidth)
                    progressPadding = getDimension(R.styleable.RecordButton_recordProgressPadding, progressPadding)
                    buttonColor = getColor(R.styleable.RecordButton_recordButtonColor, buttonColor)
                    progressEmptyColor = getColor(R.styleable.RecordButton_recordProgressEmptyColor, progressEmptyColor)
                    progressFillColor = getColor(R.styleable.RecordButton_recordProgressFillColor, progressFillColor)
                    bitmapResId = getResourceId(R.styleable.RecordButton_recordBitmap, bitmapResId)
                    duration = getInt(R.styleable.RecordButton_recordDuration, duration.toInt()).toLong()
                    scaleFactor = getFloat(R.styleable.RecordButton_recordScaleFactor, scaleFactor)

                    label = getString(R.styleable.RecordButton_recordLabel) ?: label

                    progressInset = getDimension(R.styleable.RecordButton_recordProgressInset, progressInset)
                }
            } finally {
                array.recycle()
            }
        }
    }

    private fun loadBitmap(context: Context) {
        // -1 means no recordBitmap attribute was given, so no bitmap is drawn over the disc.
        if (bitmapResId != -1) {
            bitmap = BitmapFactory.decodeResource(context.resources, bitmapResId)
        }
    }

    private fun initBounds() {
        progressBounds = RectF()
    }

    private fun initPaints() {
        paintButton = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = buttonColor
            style = Paint.Style.FILL
        }

        paintProgressEmpty = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = progressEmptyColor
            style = Paint.Style.STROKE
            strokeWidth = progressStrokeWidth
        }

        paintProgressFill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = progressFillColor
            style = Paint.Style.STROKE
            strokeWidth = progressStrokeWidth
            strokeCap = Paint.Cap.ROUND
        }
    }

    open fun onRecordTick(time: Long) {
        if (isRecording) {
            currentTime = time
            // The threshold is fixed at 2000 ms whatever the duration; with a duration of 5000 it
            // fires on the first tick past 2 s.
            if (currentTime > 2000 && !thresholdReached) {
                thresholdReached = true
                recordListener?.onRecordThreshold()
            }
        } else {
            // A tick that arrives after recording was switched off cancels the animator and resets
            // the progress.
            stopRecording()
        }
        // The final animator value equals duration, so a full take stops itself; this path calls
        // no listener method, unlike a release.
        if (time == duration) {
            stopRecording()
        }
    }

    fun animateScale(x: Float, y: Float, duration: Long) {
        animate()
            .scaleX(x)
            .scaleY(y)
            .setDuration(duration)
            .start()
    }

    open fun startRecording() {
        isRecording = true

        startProgressAnimator()

        // Scale is reset first so the grow animation always starts from normal size, even if a
        // shrink was still running.
        scaleX = 1f
        scaleY = 1f
        animateScale(scaleFactor, scaleFactor, 150)
    }

    fun startProgressAnimator() {
        thresholdReached = false
        // A fresh animator each time picks up any duration changed by setInterval since the last
        // take.
        progressAnimator = createProgressAnimator()
        progressAnimator?.start()
    }

    open fun stopRecording() {
        isRecording = false

        progressAnimator?.cancel()
        currentTime = 0

        animateScale(1f, 1f, 100)
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val time = animation.animatedValue as Int
        onRecordTick(time.toLong())
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Stops ticks and the view animation for a view leaving the window; a take cut off here
        // still reports onRecordEnded.
        progressAnimator?.cancel()
        animation?.cancel()

        if (isRecording) {
            recordListener?.onRecordEnded()
        }

        isRecording = false
        currentTime = 0
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f

        canvas.drawCircle(cx, cy, buttonRadius, paintButton)

        canvas.drawCircle(cx, cy, buttonRadius + progressPadding, paintProgressEmpty)

        bitmap?.let {
            canvas.drawBitmap(it, cx - it.width / 2, cy - it.height / 2, null)
        }

        // Maps the fraction of duration to degrees: currentTime 1250 of 5000 sweeps 90 degrees
        // clockwise from the top.
        progressAngle = currentTime * 360f / duration
        progressBounds.set(
            cx - buttonRadius - progressPadding,
            cy - buttonRadius - progressPadding,
            cx + buttonRadius + progressPadding,
            cy + buttonRadius + progressPadding
        )

        canvas.drawArc(progressBounds, startAngle, progressAngle, false, paintProgressFill)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Fits the ring and its stroke plus 30 px of margin; with radius 28, padding 6 and stroke
        // 4 px this gives 56 + 12 + 4 + 30 = 102.
        val minSize = buttonRadius.toInt() * 2 + progressPadding.toInt() * 2 + progressStrokeWidth + 30
        val widthSize = when (MeasureSpec.getMode(widthMeasureSpec)) {
            MeasureSpec.EXACTLY -> MeasureSpec.getSize(widthMeasureSpec)
            // AT_MOST takes the smaller of the minimum and the parent's limit; UNSPECIFIED falls
            // back to the minimum.
            MeasureSpec.AT_MOST -> minOf(minSize.toInt(), MeasureSpec.getSize(widthMeasureSpec))
            else -> minSize.toInt()
        }
        val heightSize = when (MeasureSpec.getMode(heightMeasureSpec)) {
            MeasureSpec.EXACTLY -> MeasureSpec.getSize(heightMeasureSpec)
            MeasureSpec.AT_MOST -> minOf(minSize.toInt(), MeasureSpec.getSize(heightMeasureSpec))
            else -> minSize.toInt()
        }

        setMeasuredDimension(widthSize, heightSize)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // Returning true on the press is what makes the view receive the later up event.
            MotionEvent.ACTION_DOWN -> {
                startRecording()
                recordListener?.onRecordProgress()
                return true
            }
            MotionEvent.ACTION_UP -> {
                // Lifting the finger ends the take early and reports onRecordEnded to the
                // listener.
                stopRecording()
                recordListener?.onRecordEnded()
            }
        }
        return false
    }

    fun setInterval(sec: Float) {
        // Converts seconds to milliseconds, so 2.5 gives 2500; this applies from the next
        // startProgressAnimator, not to a take already running.
        duration = (sec * 1000).toLong()
    }
}
