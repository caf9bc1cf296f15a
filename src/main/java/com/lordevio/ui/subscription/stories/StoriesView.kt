/*
 * Draws a row of equal bars, one per story, and runs a linear animator over the story duration
 * that fills the current bar. When it ends, showNext moves on, wraps, notifies the listener, and
 * play starts a new animator. Set the count and duration before start, since play reads them when
 * it builds the animator. setStoriesCount alone resets the index without restarting playback.
 * stop, pause and resume act only on the animator that is running, if there is one.
 */
package com.lordevio.ui.subscription.stories

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * Story indicator: one bar per story, filled up to the current one. The current bar fills over
 * the story duration, then the next story starts (after the last one, the first again). Each
 * switch, timed or asked for, is reported to the listener.
 */
class StoriesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface StoriesListener {
        fun onNextStory()
        fun onPreviousStory()
    }

    private var storiesCount = 0
    private var storyDuration = 0L
    private var listener: StoriesListener? = null
    private var current = 0
    private var progress = 0f
    private var animator: ValueAnimator? = null

    private val gap = resources.displayMetrics.density * 4
    private val donePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val restPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(102, 255, 255, 255) }

    fun setStoriesCount(count: Int) {
        storiesCount = count
        current = 0
        invalidate()
    }

    fun setStoryDuration(duration: Long) {
        storyDuration = duration
    }

    fun setStoriesListener(listener: StoriesListener?) {
        this.listener = listener
    }

    fun start() {
        current = 0
        play()
    }

    fun stop() {
        // The listeners go first because cancelling fires onAnimationEnd, which would otherwise
        // call showNext and skip a story on every stop or restart.
        animator?.removeAllListeners()
        animator?.cancel()
        animator = null
    }

    fun pause() {
        animator?.pause()
    }

    fun resume() {
        animator?.resume()
    }

    fun showNext() {
        if (storiesCount == 0) return
        // With 4 stories, next after index 3 is 0, and previous before 0 is 3.
        current = (current + 1) % storiesCount
        listener?.onNextStory()
        play()
    }

    fun showPrevious() {
        if (storiesCount == 0) return
        current = (current - 1 + storiesCount) % storiesCount
        listener?.onPreviousStory()
        play()
    }

    private fun play() {
        stop()
        progress = 0f
        invalidate()
        // With no stories the bars are cleared and no animator runs, so nothing advances.
        if (storiesCount == 0) return
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = storyDuration
            interpolator = LinearInterpolator()
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    showNext()
                }
            })
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (storiesCount == 0) return
        // The space left after padding and gaps is split evenly: 100 px wide, no padding, 8 px
        // gaps and 3 stories give (100 - 16) / 3 = 28 px bars, starting at 0, 36 and 72.
        val barWidth = (width - paddingLeft - paddingRight - gap * (storiesCount - 1)) / storiesCount
        val top = paddingTop.toFloat()
        val bottom = (height - paddingBottom).toFloat()
        for (i in 0 until storiesCount) {
            val left = paddingLeft + i * (barWidth + gap)
            canvas.drawRect(left, top, left + barWidth, bottom, restPaint)
            // Bars before the current one are full, the current one is filled by progress, and
            // later ones stay empty.
            val filled = when {
                i < current -> barWidth
                i == current -> barWidth * progress
                else -> 0f
            }
            if (filled > 0f) canvas.drawRect(left, top, left + filled, bottom, donePaint)
        }
    }
}
