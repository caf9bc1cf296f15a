/*
 * Builds the picker in code: a 40 dp zoom bubble followed by ten equal-width swatches. Tapping a
 * swatch goes through pick(), which stores the colour, repaints the bubble and then notifies the
 * listener.
 */
package com.lordevio.ui.collage.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.lordevio.ui.base.util.dpToPxInt

/**
 * A row of colour swatches after a bubble that shows the colour picked last.
 */
class CollageColorPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var colorListener: ((Int) -> Unit)? = null
    private val zoom = PickerZoomView(context)

    /**
     * Starts black, the same as the first swatch, and changes only through a swatch tap; the
     * listener is not called for this starting value.
     */
    var color: Int = Color.BLACK
        private set

    init {
        orientation = HORIZONTAL
        val size = dpToPxInt(40)
        addView(zoom, LayoutParams(size, size))
        zoom.setColor(color)
        COLORS.forEach { swatch ->
            addView(View(context).apply {
                setBackgroundColor(swatch)
                setOnClickListener { pick(swatch) }
            }, LayoutParams(0, size, 1f).apply { marginStart = dpToPxInt(4) })
        }
    }

    private fun pick(value: Int) {
        color = value
        zoom.setColor(value)
        colorListener?.invoke(value)
    }

    fun setColorListener(listener: ((Int) -> Unit)?) {
        colorListener = listener
    }

    companion object {
        /**
         * Ten colours as ARGB ints; every hex entry has alpha FF, so it is fully opaque.
         */
        private val COLORS = intArrayOf(
            Color.BLACK, Color.WHITE, Color.LTGRAY, Color.DKGRAY, 0xFFE53935.toInt(),
            0xFFFB8C00.toInt(), 0xFFFDD835.toInt(), 0xFF43A047.toInt(), 0xFF1E88E5.toInt(),
            0xFF8E24AA.toInt()
        )
    }
}
