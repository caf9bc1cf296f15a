/*
 * Image view that draws only a left-hand fraction of its image, set by progress, to give a
 * partial-fill effect.
 */
package com.lordevio.ui.dialog.rate.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class RateProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    var progress: Float = 0f
        set(value) {
            // Equal values skip the redraw.
            if (field != value) {
                field = value
                invalidate()
            }
        }

    override fun onDraw(canvas: Canvas) {
        val save = canvas.save()
        // Only the left part of the image, proportional to the progress, is drawn.
        canvas.clipRect(
            0f,
            0f,
            width * progress,
            height.toFloat()
        )

        // With a width of 200 and progress 0.5, the clip ends at x = 100. The save and restore
        // keep the clip from affecting later drawing.
        super.onDraw(canvas)
        canvas.restoreToCount(save)
    }
}
