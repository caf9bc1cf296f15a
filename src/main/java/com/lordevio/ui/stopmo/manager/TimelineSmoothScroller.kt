package com.lordevio.ui.stopmo.manager

import android.content.Context
import android.graphics.PointF
import androidx.recyclerview.widget.LinearSmoothScroller
import kotlin.math.abs

class TimelineSmoothScroller(
  context: Context,
  private val manager: TimelineLayoutManager, private val distance: Float, width: Int
) : LinearSmoothScroller(context) {
  /**
   * Larger distances and narrower items give a larger value. For example, distance 300 and width
   * 100 give 300 * 1000 / 600 = 500.
   */
  private val speed: Float = abs(distance) * (1000f / (width * 6f))

  override fun computeScrollVectorForPosition(i: Int): PointF? = manager.computeScrollVectorForPosition(i)

  /**
   * This scales linearly with i. Continuing the example, i = 150 gives (150 / 300) * 500 = 250.
   */
  override fun calculateTimeForScrolling(i: Int): Int = ((i / distance) * speed).toInt()
}
