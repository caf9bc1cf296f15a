/*
 * Image view that draws only its left part, up to widthProgress pixels, and serves as a fill bar.
 */
package com.lordevio.ui.collage.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class SliderProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Triggers a redraw only when the value actually changes.
     */
    var widthProgress: Float = 0f
        set(widthProgress) {
            if (field != widthProgress) {
                field = widthProgress
                invalidate()
            }
        }

    override fun onDraw(canvas: Canvas) {
        val count = canvas.save()

        // Clipping before the image is drawn hides everything to the right of widthProgress;
        // restoreToCount then removes the clip.
        canvas.clipRect(0f, 0f, widthProgress, height.toFloat())
        super.onDraw(canvas)

        canvas.restoreToCount(count)
    }
}
