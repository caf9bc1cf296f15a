/*
 * Image view that pulses while it is attached to a window. Attaching starts an endlessly reversing
 * scale toward 0.7 on both axes, and detaching cancels it. The animator is kept in a field so
 * onDetachedFromWindow can reach it.
 */
package com.lordevio.ui.common.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.AccelerateInterpolator
import androidx.appcompat.widget.AppCompatImageView

class WatermarkIconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttrs) {
    var animator: Animator? = null

    /**
     * Replaces animator on each call. The set's duration and interpolator apply to both child
     * animators. After a 200 ms delay, the view shrinks to 70% over 350 ms and grows back,
     * repeating forever.
     */
    private fun startPulseAnimation() {
        animator =
            AnimatorSet().apply {
                play(
                    ObjectAnimator.ofFloat(
                        this@WatermarkIconView,
                        "scaleX",
                        0.7f
                    ).apply {
                        repeatMode = ValueAnimator.REVERSE
                        repeatCount = ValueAnimator.INFINITE
                    }
                ).with(
                    ObjectAnimator.ofFloat(
                        this@WatermarkIconView,
                        "scaleY",
                        0.7f
                    ).apply {
                        repeatMode = ValueAnimator.REVERSE
                        repeatCount = ValueAnimator.INFINITE
                    }
                )

                duration = 350
                startDelay = 200
                interpolator = AccelerateInterpolator()
                start()
            }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startPulseAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling stops the infinite repeat, which otherwise has no end once the view leaves
        // the window.
        animator?.cancel()
    }
}
