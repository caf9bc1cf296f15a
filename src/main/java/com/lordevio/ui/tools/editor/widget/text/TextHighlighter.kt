/*
 * Paints a rounded-rectangle background behind each non-blank line of a TextView, but only when
 * the Style has fill enabled. The corner radius and paddings are read from dimension resources
 * once, at construction. One Paint and two rectangles are reused on every call, and each filled
 * draw sets the paint color to the style's visible color.
 */
package com.lordevio.ui.tools.editor.widget.text

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.widget.TextView
import com.lordevio.ui.base.util.dimen
import photo.and.video.collage.R

class TextHighlighter(private val context: Context) {

    private val paint = Paint()
    private val bounds = RectF()
    private val lineBounds = Rect()

    private var radius: Float = context.dimen(R.dimen.edit_text_rect_radius)
    private var paddingVertical: Float = context.dimen(R.dimen.edit_text_rect_padding_vertical)
    private var paddingHorizontal: Float = context.dimen(R.dimen.edit_text_rect_padding_horizontal)

    init {
        setupPaint()
    }

    private fun drawBackground(canvas: Canvas, rect: RectF) {
        canvas.drawRoundRect(rect, radius, radius, paint)
    }

    private fun setupPaint() {
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
    }

    /**
     * Needs a non-null view.layout, so the view must already be laid out.
     */
    fun draw(canvas: Canvas, view: TextView, style: Style) {
        if (style.isFill) {
            paint.color = style.getVisibleColor()

            val layout = view.layout
            val lineCount = layout.lineCount

            for (i in 0 until lineCount) {
                view.getLineBounds(i, lineBounds)
                // Line left and right are measured inside the text area, so paddingStart shifts
                // them into view coordinates; for example, a line left of 10, a horizontal padding
                // of 8 and a paddingStart of 4 give a left edge of 6.
                bounds.left = layout.getLineLeft(i) - paddingHorizontal + view.paddingStart
                bounds.top = lineBounds.top - paddingVertical
                bounds.bottom = lineBounds.bottom + paddingVertical
                bounds.right = layout.getLineRight(i) + paddingHorizontal + view.paddingStart
                val line = view.text.subSequence(layout.getLineStart(i), layout.getLineEnd(i))

                // Whitespace-only lines get no background, so there are no empty pills between
                // paragraphs.
                if (line.isBlank()) continue
                drawBackground(canvas, bounds)
            }
        }
    }
}
