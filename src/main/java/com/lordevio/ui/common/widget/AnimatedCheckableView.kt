/*
 * Shows one of two still images for the checked and unchecked states, and can instead play an
 * animated vector transition when the state flips. Resource ids for both stills and both
 * animations come from XML attributes. The animations are created lazily and cached on first use.
 * setChecked swaps the still image without animation, setCheckedAnimated lets the caller choose,
 * and toggle always animates. init reads the attributes before calling updateImageResource, so the
 * first image reflects the XML checked value.
 */
package com.lordevio.ui.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import photo.and.video.collage.R

class AnimatedCheckableView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attributeSet, defStyleAttr), Checkable {

    @DrawableRes
    private var checkedDrawableRes = 0
    @DrawableRes
    private var uncheckedDrawableRes = 0

    @DrawableRes
    private var checkedImageRes = 0
    @DrawableRes
    private var uncheckedImageRes = 0

    private var checkedDrawable: AnimatedVectorDrawableCompat? = null
    private var uncheckedDrawable: AnimatedVectorDrawableCompat? = null

    /**
     * Read from XML in initAttributes; after that it is changed by setCheckedAnimated and toggle,
     * which also update the image.
     */
    private var checked = false

    init {
        initAttributes(context, attributeSet, defStyleAttr)
        updateImageResource()
    }

    private fun initAttributes(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) {
        if (attributeSet != null) {
            val a = context.theme.obtainStyledAttributes(
                attributeSet,
                R.styleable.AnimatedCheckableView,
                defStyleAttr,
                0
            )
            try {
                checkedDrawableRes =
                    a.getResourceId(R.styleable.AnimatedCheckableView_acv_c_toCheckedAnimation, checkedDrawableRes)
                uncheckedDrawableRes =
                    a.getResourceId(R.styleable.AnimatedCheckableView_acv_d_toUncheckedAnimation, uncheckedDrawableRes)
                checkedImageRes =
                    a.getResourceId(R.styleable.AnimatedCheckableView_acv_b_checkedImage, checkedImageRes)
                uncheckedImageRes =
                    a.getResourceId(R.styleable.AnimatedCheckableView_acv_e_uncheckedImage, uncheckedImageRes)
                checked = a.getBoolean(R.styleable.AnimatedCheckableView_acv_a_checked, checked)
            } finally {
                a.recycle()
            }
        }
        // checked already holds the XML value here, so this setter call sees no change and does
        // nothing; the first image is set by updateImageResource in init.
        isChecked = checked
    }

    private fun animateToCurrentDrawable() {
        val drawable = (if (checked) getToCheckedDrawable() else getToUnCheckedDrawable())
        setImageDrawable(drawable)
        // create returns null when it cannot load the resource, and the !! then throws.
        drawable!!.start()
    }

    private fun updateImageResource() {
        if (checked) setImageResource(checkedImageRes)
        else setImageResource(uncheckedImageRes)
    }

    private fun getToCheckedDrawable(): AnimatedVectorDrawableCompat? {
        // Caches the created drawable so later transitions reuse one instance; a null result is
        // not cached, so creation is tried again next time.
        return checkedDrawable ?: AnimatedVectorDrawableCompat.create(context, checkedDrawableRes).also {
            checkedDrawable = it
        }
    }

    private fun getToUnCheckedDrawable(): AnimatedVectorDrawableCompat? {
        return uncheckedDrawable ?: AnimatedVectorDrawableCompat.create(context, uncheckedDrawableRes).also {
            uncheckedDrawable = it
        }
    }

    override fun isChecked(): Boolean = checked

    override fun setChecked(checked: Boolean) = setCheckedAnimated(checked, false)

    fun setCheckedAnimated(checked: Boolean, animate: Boolean) {
        // Calls with the current state are ignored, so neither the image nor an animation
        // restarts.
        if (this.checked != checked) {
            this.checked = checked
            if (animate) animateToCurrentDrawable() else updateImageResource()
        }
    }

    override fun toggle() {
        // Unlike setCheckedAnimated, there is no equality check: each call flips the state and
        // starts the transition.
        checked = !checked
        animateToCurrentDrawable()
    }
}
