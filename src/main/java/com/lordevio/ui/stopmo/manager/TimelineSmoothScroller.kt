/*
 * Smooth scroller whose duration is proportional to the pixels still to travel, at a rate set by
 * the item width.
 */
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
   * With distance 300 and width 100, speed = 300 * 1000 / 600 = 500 ms for the full distance.
   */
  private val speed: Float = abs(distance) * (1000f / (width * 6f))

  override fun computeScrollVectorForPosition(targetPosition: Int): PointF? = manager.computeScrollVectorForPosition(targetPosition)

  /**
   * This scales linearly with dx. Continuing the example, dx = 150 gives (150 / 300) * 500 = 250.
   */
  override fun calculateTimeForScrolling(dx: Int): Int = ((dx / distance) * speed).toInt()
}
