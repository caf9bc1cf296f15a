/*
 * Returns half the shortest side of any rect, and Float.MAX_VALUE for an empty list.
 */
package com.lordevio.ui.collage

import android.graphics.RectF
import kotlin.math.min

fun List<RectF>.getMinRectRadius() = fold(Float.MAX_VALUE) { value, rect ->
  min(min(rect.width(), rect.height()) / 2f, value)
}
