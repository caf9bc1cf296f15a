/*
 * An ExoPlayer PlayerView that clips its children's drawing to a rounded rectangle. onSizeChanged
 * sets the clip rect to the view's size, and both it and the cornerRadius setter rebuild the path.
 * dispatchDraw applies the clip only while the radius is positive and the size is known.
 */
package com.lordevio.ui.collage.widget.preview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import com.google.android.exoplayer2.ui.PlayerView

class RoundedPlayerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : PlayerView(context, attrs, defStyleAttr) {

    private val clipRect = RectF()
    private val clipPath = Path()
    /**
     * Assigning the same value does nothing. A radius of zero or less turns clipping off.
     */
    var cornerRadius: Float = 0f
        set(value) {
            if (field != value) {
                field = value
                updateClipPath()
                invalidate()
            }
        }

    private fun updateClipPath() {
        // The path is rebuilt only when it will be used. When the radius drops to zero, the old
        // path stays but dispatchDraw ignores it.
        if (cornerRadius > 0 && !clipRect.isEmpty) {
            clipPath.reset()
            clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW)
            clipPath.close()
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (cornerRadius > 0 && !clipRect.isEmpty) {
            // save and restoreToCount keep the clip limited to the children's drawing.
            val save = canvas.save()
            canvas.clipPath(clipPath)
            super.dispatchDraw(canvas)
            canvas.restoreToCount(save)
        } else {
            super.dispatchDraw(canvas)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The clip covers the view's full size in its own coordinates.
        clipRect.left = 0f
        clipRect.top = 0f
        clipRect.right = width.toFloat()
        clipRect.bottom = height.toFloat()
        updateClipPath()
    }
}
