/*
 * Measures a ConstraintLayout whose width and height can each be set as a fraction of the values
 * from displayWidth() and displayHeight(), which are read once when the view is built. The ratios
 * and a width cap come from XML attributes in the constructor. onMeasure first lets
 * ConstraintLayout measure as usual, then swaps in the ratio-based sizes and measures again with
 * exact specs.
 */
package com.lordevio.v3.store.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.lordevio.ui.base.util.displayHeight
import com.lordevio.ui.base.util.displayWidth
import photo.and.video.collage.R
import kotlin.math.min

/**
 * Constraint layout that helps manage the height and width depending on screen size.
 */
open class AspectRatioLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * -1 means no ratio was given, so onMeasure keeps the normally measured size for that axis.
     */
    private var widthRatio: Float = -1f
    private var heightRatio: Float = -1f
    private val baseWidth: Int = context.displayWidth()
    private val baseHeight: Int = context.displayHeight()

    private var maxWidth: Int = Int.MAX_VALUE
    private var maxHeight: Int = Int.MAX_VALUE

    init {
        initAttributes(context, attrs, defStyleAttr)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int = 0) {
        attrs?.let {
            val typedArray = context.theme.obtainStyledAttributes(it, R.styleable.StoreBannerView, defStyleAttr, defStyleRes)

            try {
                widthRatio = typedArray.getFloat(R.styleable.StoreBannerView_bannerWidthRatio, widthRatio)
                heightRatio = typedArray.getFloat(R.styleable.StoreBannerView_bannerHeightRatio, heightRatio)
                // Only the width cap is read from attributes; maxHeight stays at Int.MAX_VALUE,
                // which leaves the height ratio uncapped.
                maxWidth  = typedArray.getDimensionPixelOffset(R.styleable.StoreBannerView_bannerMaxWidth, maxWidth)
            } finally {
                typedArray.recycle()
            }

        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val measuredWidth = measuredWidth
        val measuredHeight = measuredHeight

        // For example, baseWidth 1080 and widthRatio 0.5 give 540; with a maxWidth of 400 the
        // result is 400.
        val newWidth = if (widthRatio != -1f) min((baseWidth * widthRatio).toInt(), maxWidth) else measuredWidth
        val newHeight = if (heightRatio != -1f) min((baseHeight * heightRatio).toInt(), maxHeight) else measuredHeight

        // The second pass with EXACTLY specs makes the children lay out against the final size
        // rather than the size from the first pass.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY)
        )
    }
}
