/*
 * Lays out the frame timeline horizontally, reports the file of the preview under the center, and
 * smooth-scrolls with a duration scaled to the distance. updateCurrentFile is called from outside
 * on each scroll, and it notifies only when the centered file differs from the last one reported,
 * so scrolling within one item fires once.
 */
package com.lordevio.ui.stopmo.manager

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.stopmo.adapter.PreviewHolder
import java.io.File
import kotlin.math.abs

open class TimelineLayoutManager(
  context: Context,
  orientation: Int,
  reverseLayout: Boolean
) :
  LinearLayoutManager(context, orientation, reverseLayout) {

  private var recyclerView: RecyclerView? = null
  private var fileListener: ((File) -> Unit)? = null
  private var currentFile: File? = null

  override fun onAttachedToWindow(view: RecyclerView) {
    super.onAttachedToWindow(view)
    recyclerView = view
  }

  override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
    // get view
    val mostLeftView = recyclerView.getChildAt(0) ?: return

    // calculate current scroll offset
    val mostLeftViewWidth = mostLeftView.width
    val mostLeftIndex = recyclerView.getChildAdapterPosition(mostLeftView)
    // Treats every item as being as wide as the left-most child: left index 2, target 5 and width
    // 100 give 300 px.
    val previousViewsOffset = abs((mostLeftIndex - position) * mostLeftViewWidth)
    val actualOffset = when (previousViewsOffset) {
      // When the target is the left-most child itself, the distance is how far that child is
      // shifted from its left position.
      0 -> abs(mostLeftView.x).toInt()
      else -> previousViewsOffset
    }

    // scroller whose duration depends on the offset and the item width
    TimelineSmoothScroller(recyclerView.context, this, actualOffset.toFloat(), mostLeftViewWidth)
      .also { it.targetPosition = position }
      .let { startSmoothScroll(it) }
  }

  fun updateCurrentFile() {
    val parentCenter = (width / 2.0f)

    fileListener?.let {
      for (i in 0 until childCount) {
        val child = getChildAt(i) ?: continue
        if (getDecoratedLeft(child) < parentCenter && getDecoratedRight(child) > parentCenter) {
          val previewHolder = recyclerView?.getChildViewHolder(child) as PreviewHolder?
          previewHolder?.getFile()?.let {
            // Comparing with currentFile suppresses repeat calls while the same item stays
            // centered.
            if (it != currentFile) {
              currentFile = it
              fileListener?.invoke(it)
            }
          }
        }
      }

    }
  }

  fun setFileListener(listener: ((File) -> Unit)?) {
    this.fileListener = listener
  }

}
