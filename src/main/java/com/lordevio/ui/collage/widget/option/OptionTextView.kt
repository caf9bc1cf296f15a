/*
 * A TextView that can draw a small filled dot, centered horizontally near its top edge, over its
 * text; setSelectorShow redraws only when the flag actually changes.
 */
package com.lordevio.ui.collage.widget.option

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Paint.ANTI_ALIAS_FLAG
import android.util.AttributeSet
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lordevio.ui.base.util.dpToPx
import com.lordevio.ui.base.util.dpToPxInt
import photo.and.video.collage.R

class OptionTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

  private val dotRadius = dpToPx(3f)
  private val dotOffset = dpToPxInt(2)

  private var selectorShown = false

  private val symbolPaint = Paint(ANTI_ALIAS_FLAG).apply {
    color = ContextCompat.getColor(context, R.color.collage_option_symbol)
    style = Paint.Style.FILL
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    if (selectorShown) {
      // The center sits dotOffset plus one diameter below the top: 2 dp + 6 dp = 8 dp, so the
      // dot's top edge is 5 dp down.
      canvas.drawCircle(
          width / 2f,
          dotOffset + dotRadius * 2f,
          dotRadius, symbolPaint
      )
    }
  }

  fun setSelectorShow(show: Boolean) {
    if (selectorShown != show) {
      selectorShown = show
      invalidate()
    }
  }
}
