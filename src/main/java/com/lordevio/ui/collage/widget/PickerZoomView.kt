/*
 * Inflates a zoom preview layout and shows a picked color by tinting its selected image.
 */
package com.lordevio.ui.collage.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.widget.ImageViewCompat
import photo.and.video.collage.R

class PickerZoomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.color_picker_zoom, this)
    }

    /**
     * The color is wrapped in a single-state ColorStateList, so the tint is the same in every view
     * state.
     */
    fun setColor(color: Int) {
        ImageViewCompat.setImageTintList(findViewById<ImageView>(R.id.selected), ColorStateList.valueOf(color))
    }
}
