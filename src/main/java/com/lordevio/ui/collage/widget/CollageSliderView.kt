/*
 * Horizontal 0..1 slider built from an inflated track, thumb and clipped active bar. Touch
 * positions become seek values: drags set seek directly, while taps animate to it through a
 * ValueAnimator whose frames also go through seek. The seek setter clamps the value, notifies
 * cornerListener and moves the thumb and bar, so every path ends there. radius lets callers set a
 * value before the track has been laid out.
 */
package com.lordevio.ui.collage.widget

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.ViewConfigurationCompat
import kotlin.math.abs
import photo.and.video.collage.R

class CollageSliderView : ConstraintLayout, ValueAnimator.AnimatorUpdateListener {
    /**
     * A square from -touchSlop to +touchSlop around the origin, used to test how far a move has
     * strayed from the down point.
     */
    private val bounds: RectF
    private val touchSlop: Float
    private var dragging = false
    private var downX = 0f
    private var downY = 0f

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        0
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context)).toFloat()
        bounds = RectF().apply {
            inset(-touchSlop, -touchSlop)
        }
        inflate(context, R.layout.collage_corner_slider, this)
    }

    private fun isWithinSlop(downX: Float?, upX: Float, downY: Float?, upY: Float): Boolean {
        return if (downX == null || downY == null) {
            false
        } else !(abs(downX - upX) > 20) && !(abs(downY - upY) > 20)
    }

    /**
     * Subtracts the given point from the stored down point, so true means the move has stayed
     * inside the touchSlop square.
     */
    private fun isInsideBounds(downX: Float, downY: Float): Boolean {
        return bounds.contains(this.downX - downX, this.downY - downY)
    }

    /**
     * Clamps the value to 0..1 and calls cornerListener only when the clamped value differs from
     * the old one; e.g. setting 1.3 when already at 1 stores 1 and fires nothing, but still
     * repositions the thumb.
     */
    var seek: Float
        get() = progress
        set(seek) {
            val currentSeek = progress
            progress = seek
            if (progress > 1) {
                progress = 1f
            }
            if (progress < 0) {
                progress = 0f
            }
            if (currentSeek != progress) {
                cornerListener?.invoke(progress)
            }
            updateSliderPosition()
        }

    private var progress = 0f
    /**
     * Thumb x is progress times track width, capped so the thumb stays inside the track, and the
     * active bar reaches the thumb's center; e.g. track 300, thumb 40 and progress 0.9 give 270,
     * which is capped to 260, making the bar 280 wide.
     */
    private fun updateSliderPosition() {
        val position = progress * findViewById<View>(R.id.progressBack).width
        val thumbX: Float
        thumbX =
            if (position > findViewById<View>(R.id.progressBack).width - findViewById<View>(R.id.slider).width) {
                (findViewById<View>(R.id.progressBack).width - findViewById<View>(R.id.slider).width).toFloat()
            } else {
                position
            }
        findViewById<View>(R.id.slider).x = thumbX
        findViewById<SliderProgressView>(R.id.progressActive).widthProgress = thumbX + (
            findViewById<View>(
                R.id.slider
            ).width / 2
            )
    }

    var cornerListener: ((Float) -> Unit)? = null
    /**
     * Only one animation runs at a time: starting a new one or a down touch cancels the current
     * one.
     */
    var animator: ValueAnimator? = null
    private fun animateSeekTo(currentSeek: Float, newSeek: Float) {
        animator?.cancel()
        animator = createSeekAnimator(currentSeek, newSeek)
            .apply { addUpdateListener(this@CollageSliderView) }
        animator?.start()
    }

    private fun createSeekAnimator(currentSeek: Float, newSeek: Float): ValueAnimator {
        return ValueAnimator.ofFloat(currentSeek, newSeek)
    }

    /**
     * Each frame is routed through seek, so animated values are clamped and reported like manual
     * ones.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        seek = animation.animatedValue as Float
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean {
        val eventX = e.x
        val eventY = e.y
        val action = e.action
        val touchedSeek: Float
        // Converts touch x to 0..1. Past the track's right or left edge it pins to 1 or 0.
        // Otherwise it is the offset from the track x divided by the track width.
        touchedSeek = when {
            eventX > findViewById<View>(R.id.progressBack).right -> {
                1f
            }
            eventX < findViewById<View>(R.id.progressBack).left -> {
                0f
            }
            else -> {
                (
                    eventX - findViewById<View>(R.id.progressBack).x
                    ) / findViewById<View>(
                    R.id.progressBack
                ).width
            }
        }
        when (action) {
            // Blocks parent interception, stops any running animation and records the down point
            // for the slop tests.
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                animator?.cancel()
                dragging = true
                downX = eventX
                downY = eventY
            }
            MotionEvent.ACTION_MOVE -> {
                // Seek follows the finger once it has moved more than 20 pixels on an axis or has
                // left the touchSlop square.
                if (!isWithinSlop(downX, e.x, downY, e.y) || !isInsideBounds(
                        eventX,
                        eventY
                    )
                ) {
                    if (dragging) {
                        seek = touchedSeek
                    }
                }
            }
            // A release near the down point counts as a tap: the parent may intercept again and
            // the thumb animates from the current progress to the touched value. A farther release
            // snaps to that value instead.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                if (isWithinSlop(downX, e.x, downY, e.y)) {
                    parent?.requestDisallowInterceptTouchEvent(false)
                    animateSeekTo(progress, touchedSeek)
                } else {
                    seek = touchedSeek
                }
            }
            else -> return false
        }
        return true
    }

    var radius: Float
        get() = seek
        set(radius) {
            // When the view is not yet laid out, or a layout is pending, a one-shot layout
            // listener applies the value later and removes itself first.
            if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                seek = radius
            } else {
                addOnLayoutChangeListener(object : OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        v.removeOnLayoutChangeListener(this)
                        seek = radius
                    }
                })
            }
        }
}
