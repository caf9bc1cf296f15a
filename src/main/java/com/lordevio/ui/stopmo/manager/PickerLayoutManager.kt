/*
 * Horizontal picker layout that keeps the item crossing the horizontal center fully opaque and
 * dims the rest. After each layout pass it pads the RecyclerView by half the display width and
 * attaches a LinearSnapHelper, so any item can snap to the center. Alphas are recomputed on each
 * added child and each horizontal scroll, and the idle handler reads them back to choose the
 * selected item.
 */
package com.lordevio.ui.stopmo.manager

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper
import com.lordevio.ui.base.util.displayWidth

open class PickerLayoutManager protected constructor() : LinearLayoutManager(null) {
  private var snapHelper: LinearSnapHelper? = null
  private var recyclerView: RecyclerView? = null
  protected var selectionListener: SelectionListener? = null

  private fun updateAlphas() {
    val parentCenter = (width / 2.0f)
    for (i in 0 until childCount) {
      val child = getChildAt(i) ?: break
      // A child counts as centered only if its decorated bounds strictly contain the center, so
      // one whose edge lies exactly on it stays dimmed.
      when (getDecoratedLeft(child) < parentCenter && getDecoratedRight(child) > parentCenter) {
        true -> child.alpha = 1.0f
        false -> child.alpha = 0.4f
      }
    }
  }


  /**
   * attach any free space with padding and attach SnapHelper
   */
  private fun attachSnapHelper() {
    // Runs after every layout: the padding is set again each time, but the snap helper is created
    // only once.
    val actualWidth = recyclerView?.context?.displayWidth() ?: 0

    // add padding for 'fit' holders into center
    recyclerView?.setPadding(actualWidth / 2, 0, actualWidth / 2, 0)

    // use SnapHelper for 'exactly' scrolling to item
    if (snapHelper == null && recyclerView != null) {
      snapHelper = LinearSnapHelper()
      // LinearSnapHelper refuses to attach while the RecyclerView already has a fling listener, so
      // that listener is cleared first.
      recyclerView?.setOnFlingListener(null)
      snapHelper?.attachToRecyclerView(recyclerView)
    }
  }

  override fun onAttachedToWindow(view: RecyclerView) {
    super.onAttachedToWindow(view)
    recyclerView = view
  }

  override fun onLayoutCompleted(state: RecyclerView.State?) {
    super.onLayoutCompleted(state)
    attachSnapHelper()
  }

  override fun addView(view: View) {
    super.addView(view)
    updateAlphas()
  }

  override fun onScrollStateChanged(state: Int) {
    super.onScrollStateChanged(state)
    if (state == RecyclerView.SCROLL_STATE_IDLE && selectionListener != null) {
      var maxAlpha = 0f
      // The strict comparison keeps the first child with the highest alpha; if no child is opaque,
      // the child at index 0 is reported.
      var maxAlphaHolderPosition = 0
      for (i in 0 until childCount) {
        val holderView = getChildAt(i)
        if (holderView != null && maxAlpha < holderView.alpha) {
          maxAlpha = holderView.alpha
          maxAlphaHolderPosition = i
        }
      }

      getChildAt(maxAlphaHolderPosition)?.let {
        selectionListener?.onItemSelected(it)
      }
    }
  }

  override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
    // scroll only in horizontal orientation
    return when {
      orientation == HORIZONTAL -> super.scrollHorizontallyBy(dx, recycler, state).also { updateAlphas() }
      else -> 0
    }
  }


  interface SelectionListener {
    fun onItemSelected(view: View)
  }
}
