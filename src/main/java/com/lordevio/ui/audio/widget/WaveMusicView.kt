/*
 * Draws four bars as a playback indicator inside a square, centered horizontally. In READY, each
 * draw moves every bar toward a random target and posts the next redraw 16 ms later, so the
 * animation keeps rescheduling itself. BUFFERING draws static minimum-height bars and posts
 * nothing, and other states draw nothing. setPlayingState and detaching cancel the pending frame.
 */
package com.lordevio.ui.audio.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.lordevio.ui.App
import com.lordevio.ui.edit.player.Player
import photo.and.video.collage.R
import java.util.Random

class WaveMusicView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * A single instance, so removeCallbacks can cancel the pending frame.
     */
    val updater = Runnable { invalidate() }

    private val barPaint = Paint()
    private var backgroundPaint: Paint? = null
    private val random = Random()

    /**
     * Current height, target and direction for each of the four bars. Heights start at 0, so the
     * first draw gives every bar a new target.
     */
    private val barHeights = IntArray(4)
    private val targetHeights = IntArray(4)
    private val increase = BooleanArray(4)

    var playingState: Player.PlayerState = Player.PlayerState.READY

    private var barHeightDelta = 0
    private var barWidth = 0
    private var rectPadding = 0
    private var barSpace = 0
    private var sideLength = 0

    private var barOffset = 0
    private var minBarHeight = 0
    private var maxBarRange = 0
    private var minTarget = 0
    private var barStep = 0

    init {
        barHeightDelta = resources.getDimensionPixelSize(R.dimen.track_playing_widget_bar_height_delta)
        barWidth = resources.getDimensionPixelSize(R.dimen.track_playing_widget_bar_width)
        rectPadding = resources.getDimensionPixelSize(R.dimen.track_playing_widget_animation_rect_padding)
        barSpace = resources.getDimensionPixelSize(R.dimen.track_playing_widget_bar_space)
        sideLength = resources.getDimensionPixelSize(R.dimen.track_playing_widget_animation_rect_side)

        // A bar is never shorter than its width. Targets start at three times that and stay under
        // the square's side minus padding on both sides.
        minBarHeight = barWidth
        maxBarRange = sideLength - rectPadding * 2
        minTarget = minBarHeight * 3
        barStep = minBarHeight + barSpace

        barPaint.color = Color.WHITE
    }

    /**
     * Get next bar height.
     */
    private fun nextBarHeight(barIndex: Int): Int {
        // At the minimum a bar picks a target in [minTarget, maxBarRange) and rises; at or above
        // the target it falls. For example, with a delta of 2 and a target of 20, a bar rises from
        // 18 to 20 and then turns back down to 18. maxBarRange must exceed minTarget, or nextInt
        // throws.
        if (barHeights[barIndex] <= minBarHeight) {
            targetHeights[barIndex] = minTarget + random.nextInt(maxBarRange - minTarget)
            increase[barIndex] = true
        } else if (barHeights[barIndex] >= targetHeights[barIndex]) {
            increase[barIndex] = false
        }
        if (increase[barIndex]) {
            barHeights[barIndex] += barHeightDelta
        } else {
            barHeights[barIndex] -= barHeightDelta
        }
        return barHeights[barIndex]
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels the pending frame so the handler stops invalidating a detached view.
        App.getHandler().removeCallbacks(updater)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        var barLeft = rectPadding + barOffset
        var barRight = barLeft + barWidth
        val bottom = height - rectPadding - barOffset
        val top = bottom - minBarHeight

        when (playingState) {
            Player.PlayerState.READY -> {
                backgroundPaint?.let {
                    canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), it)
                }
                for (i in 0 until 4) {
                    val barHeight = nextBarHeight(i)
                    canvas.drawRect(
                            barLeft.toFloat(),
                            (bottom - barHeight).toFloat(),
                            barRight.toFloat(),
                            bottom.toFloat(), barPaint
                    )
                    barLeft += barStep
                    barRight += barStep
                }
                // schedule the next animation frame
                App.getHandler().postDelayed(updater, 16)
            }
            // Static bars with no repost, so the READY loop ends here.
            Player.PlayerState.BUFFERING -> {
                backgroundPaint?.let {
                    canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), it)
                }
                for (i in 0 until 4) {
                    canvas.drawRect(
                            barLeft.toFloat(),
                            top.toFloat(),
                            barRight.toFloat(),
                            bottom.toFloat(), barPaint
                    )
                    barLeft += barStep
                    barRight += barStep
                }
            }
            else -> {
            }
        }
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        // For example, a width of 48 and a side of 24 give an offset of 12. The same offset also
        // raises the bottom edge in onDraw.
        barOffset = (width - sideLength) / 2
    }

    override fun setBackgroundColor(color: Int) {
        // The View's own background is not set; this paint is filled only in onDraw, for READY and
        // BUFFERING.
        backgroundPaint = Paint()
        backgroundPaint!!.color = color
    }

    fun setBarsColor(color: Int) {
        barPaint.color = color
    }

    fun setPlayingState(state: Int) {
        // state is the player's playback state number, 1 (idle) to 4 (ended), as BaseVideoPlayer
        // reads it. Cancels the pending frame and requests a redraw.
        playingState = Player.PlayerState.values().getOrElse(state - 1) { Player.PlayerState.UNKNOWN }
        App.getHandler().removeCallbacks(updater)
        invalidate()
    }

}
