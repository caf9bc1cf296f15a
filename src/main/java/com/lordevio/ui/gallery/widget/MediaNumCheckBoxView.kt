package com.lordevio.ui.gallery.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import photo.and.video.collage.R

/**
 * A round box showing the item's number in the selection, or empty when it is not selected.
 */
class MediaNumCheckBoxView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        gravity = Gravity.CENTER
        setBackgroundResource(R.drawable.gallery_num_check)
    }

    /** [index] is the 0-based place in the selection, -1 when not selected; 0 shows "1". */
    fun setSelectedIndex(index: Int) {
        isSelected = index >= 0
        text = if (index >= 0) (index + 1).toString() else ""
    }
}
