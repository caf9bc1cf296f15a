/*
 * Positions a FrameLayout using a float rectangle. The rectangle's left and top go into
 * translationX and translationY, and its size goes into the layout params width and height, so the
 * view is placed relative to its parent's origin. getBound reads that rectangle back and setBound
 * writes it. setBoundAnimate tweens between two rectangles with one reusable ValueAnimator, whose
 * updates come back through onAnimationUpdate and are applied by setBound.
 */
package com.lordevio.ui.collage.widget.preview

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

abstract class AnimatedBoundsLayout(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr),
        ValueAnimator.AnimatorUpdateListener {

    /**
     * Created on the first animated move and reused afterwards; later calls only replace its start
     * and end values.
     */
    var animator: ValueAnimator? = null

    /**
     * Returns null when there are no layout params or either side is MATCH_PARENT, because no
     * pixel size is known then. Otherwise it fills dest, or a new RectF; for example, translation
     * (10,20) with size 100x50 gives (10,20,110,70).
     */
    fun getBound(dest: RectF? = null): RectF? {
        val lp = layoutParams
        if (lp == null || lp.width == ViewGroup.LayoutParams.MATCH_PARENT || lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            return null
        }
        val bound = dest ?: RectF()
        bound.left = translationX
        bound.top = translationY
        bound.right = bound.left + lp.width
        bound.bottom = bound.top + lp.height
        return bound
    }


    fun translateBy(dx: Float, dy: Float) {
        translationX += dx
        translationY += dy
    }

    /**
     * The animated value is the evaluator's shared RectF, and setBound only copies numbers out of
     * it.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) = setBound(animation.animatedValue as RectF)

    /**
     * Устанавливает расположение View
     */
    fun setBound(bound: RectF) {
        val anyLp = layoutParams
        val lp: ViewGroup.LayoutParams
        // With no params yet, new ones are built from the rectangle. Sizes are truncated by toInt,
        // so a width of 99.7 becomes 99.
        if (anyLp == null) {
            lp = LayoutParams(bound.width().toInt(), bound.height().toInt())
            translationX = bound.left
            translationY = bound.top
            layoutParams = lp
            return
        }
        anyLp.width = bound.width().toInt()
        anyLp.height = bound.height().toInt()
        lp = anyLp

        translationX = bound.left
        translationY = bound.top
        // Assigning layoutParams again makes the new width and height take effect; changing the
        // fields alone does not request a layout.
        layoutParams = lp
    }

    fun setBoundAnimate(to: RectF) {
        // With no known bounds, the animation starts from a zero-size rect at the target's center,
        // so the view grows out from the middle. For example, a target of (0,0,100,40) starts from
        // (50,20,50,20).
        val from = getBound() ?: toCenterRect(to)
        val toNew = RectF(to)
        // Equal rectangles skip the animator and are applied at once.
        if (from == toNew) {
            setBound(toNew)
            return
        }

        animator.let {
            if (it == null) {
                animator = ValueAnimator.ofObject(RectFEvaluator(), from, toNew).also {
                    it.interpolator = LinearInterpolator()
                    it.addUpdateListener(this@AnimatedBoundsLayout)
                }
            } else {
                it.setObjectValues(from, toNew)
            }
        }

        animator?.start()
    }

    /**
     * Builds a degenerate rect whose four edges all sit on the center of f.
     */
    private fun toCenterRect(f: RectF): RectF {
        return RectF(f.centerX(), f.centerY(), f.centerX(), f.centerY())
    }
}
