/*
 * Image view that derives one side of its measured box from the other according to an aspect mode.
 * The mode can be a custom ratio from XML or setAspect, the display's width-to-height ratio,
 * square, 9:16, 3:4, or none. onMeasure lets the normal pass run first. It then replaces the
 * height (or the width when orientation is 1) using computeAspectSize, and measures again with
 * exact specs. The mode and the custom ratio are saved and restored in a Bundle wrapped around the
 * parent's state; orientation is not saved.
 */
package com.lordevio.ui.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Point
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView
import photo.and.video.collage.R

open class AspectRatioImageView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attributeSet, defStyleAttr) {

    // Only orientations 0 and 1 are accepted; 1 derives the width from the height
    private var orientation = 0
        set(value) {
            if (value == 0 || value == 1) field = value
        }
    /**
     * Multiplier used only in CUSTOM mode; it is set from the XML numerator and denominator or by
     * setAspect.
     */
    private var aspect = 1f
    private var aspectMode = AspectMode.NONE

    init {
        initAttributes(context, attributeSet, defStyleAttr)
    }

    /**
     * Returns the derived side from the other side's value and returns default unchanged in NONE
     * mode. For example, a width of 400 gives a height of 300 in PHOTO and 225 in CINEMA.
     */
    private fun computeAspectSize(value: Int, default: Int): Int {
        return when (aspectMode) {
            AspectMode.CUSTOM -> {
                (value * aspect).toInt()
            }
            AspectMode.DISPLAY -> {
                val display =
                    (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
                val size = Point()
                display.getSize(size)
                (value * (size.x.toFloat() / size.y)).toInt()
            }
            AspectMode.SQUARE -> {
                value
            }
            AspectMode.CINEMA -> {
                (value * aspectCinema).toInt()
            }
            AspectMode.PHOTO -> {
                (value * aspectPhoto).toInt()
            }
            AspectMode.NONE -> {
                default
            }
        }
    }

    private fun initAttributes(
        context: Context,
        attributeSet: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int = 0
    ) {
        if (attributeSet != null) {
            val attributes: TypedArray =
                context.theme.obtainStyledAttributes(
                    attributeSet, R.styleable.AspectRatioImageView, defStyleAttr, defStyleRes
                )
            try {
                // Missing or unknown mode values fall through to the else branch and give NONE.
                val modeDraw = attributes.getInt(R.styleable.AspectRatioImageView_ariv_a_mode, 0)
                when {
                    modeDraw == AspectMode.SQUARE.value -> aspectMode = AspectMode.SQUARE
                    modeDraw == AspectMode.CINEMA.value -> aspectMode = AspectMode.CINEMA
                    modeDraw == AspectMode.CUSTOM.value -> {
                        aspectMode = AspectMode.CUSTOM
                        // Ratio of numerator to denominator; when either is absent it defaults to
                        // 1.
                        aspect =
                            attributes.getFloat(R.styleable.AspectRatioImageView_ariv_b_numerator, 1f) /
                                attributes.getFloat(R.styleable.AspectRatioImageView_ariv_c_denominator, 1f)
                    }
                    modeDraw == AspectMode.DISPLAY.value -> aspectMode = AspectMode.DISPLAY
                    modeDraw == AspectMode.PHOTO.value -> aspectMode = AspectMode.PHOTO
                    else -> aspectMode = AspectMode.NONE
                }
                // Goes through the orientation setter, so any value other than 0 or 1 leaves
                // orientation at 0.
                orientation = attributes.getInt(R.styleable.AspectRatioImageView_ariv_d_orientation, 0)
            } finally {
                attributes.recycle()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var width = measuredWidth
        var height = measuredHeight
        // With orientation 1, the width is the height times the ratio; for example, CINEMA on a
        // height of 320 gives a width of 180. Otherwise the height is the width times the ratio.
        if (orientation == 1) width = computeAspectSize(height, width)
        else height = computeAspectSize(width, height)
        // The second pass forces both sizes with EXACTLY specs, so the derived side ignores the
        // parent's constraints.
        super.onMeasure(makeMeasureSpec(width, EXACTLY), makeMeasureSpec(height, EXACTLY))
    }

    @SuppressLint("MissingSuperCall")
    override fun onRestoreInstanceState(state: Parcelable?) {
        when (state) {
            is Bundle -> {
                // The keys must match onSaveInstanceState. valueOf throws if the stored name is
                // not an AspectMode constant.
                aspectMode = AspectMode.valueOf(state.getString("kit.ui.widget.State.ModeDraw")!!)
                aspect = state.getFloat("kit.ui.widget.State.Aspect")
                super.onRestoreInstanceState(state.getParcelable("kit.ui.widget.State.Super"))
            }
            else -> super.onRestoreInstanceState(state)
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(): Parcelable? {
        val state = Bundle()
        state.putParcelable("kit.ui.widget.State.Super", super.onSaveInstanceState())
        state.putFloat("kit.ui.widget.State.Aspect", aspect)
        state.putString("kit.ui.widget.State.ModeDraw", aspectMode.name)
        return state
    }

    fun setAspect(value: Float) {
        if (aspect != value) {
            aspect = value
            // Setting a ratio also switches the mode to CUSTOM. If the ratio is unchanged, the
            // mode is left as it is, even when it is not CUSTOM.
            aspectMode = AspectMode.CUSTOM
            requestLayout()
        }
    }

    fun setAspectMode(value: AspectMode) {
        if (aspectMode != value) {
            aspectMode = value
            requestLayout()
        }
    }

    /**
     * value matches the integers read from the mode attribute in initAttributes.
     */
    enum class AspectMode(val value: Int) {
        NONE(0),
        CUSTOM(1),
        SQUARE(2),
        CINEMA(3),
        DISPLAY(4),
        PHOTO(5)
    }

    companion object {
        private const val aspectCinema = 9f / 16
        private const val aspectPhoto = 3f / 4
    }
}
