package com.lordevio.ui.stopmo.manager

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.r_2
import com.lordevio.ui.base.util.displayWidth

open class PickerLayoutManager protected constructor() : LinearLayoutManager(null) {
  private var snapHelper: r_2? = null
  private var recyclerView: RecyclerView? = null
  private var selectionListener: SelectionListener? = null

  private fun updateAlphas() {
    // A child is fully opaque only while it spans the horizontal centre. All others are dimmed to
    // 0.4.
    val parentCenter = (r0() / 2.0f)
    for (i in 0 until L()) {
      // Stops at the first missing child, so any later children keep their old alpha.
      val child = K(i) ?: break
      when (S(child) < parentCenter && V(child) > parentCenter) {
        true -> child.alpha = 1.0f
        false -> child.alpha = 0.4f
      }
    }
  }


  /**
   * attach any free space with padding and attach SnapHelper
   */
  private fun attachSnapHelper() {
    // With no attached view or context, the width is 0 and no padding is added.
    val actualWidth = recyclerView?.context?.displayWidth() ?: 0

    // add padding for 'fit' holders into center
    recyclerView?.setPadding(actualWidth / 2, 0, actualWidth / 2, 0)

    // use SnapHelper for 'excactly' scrolling to item
    if (snapHelper == null && recyclerView != null) {
      snapHelper = r_2()
      // The existing fling listener is cleared before the helper is attached to the view.
      recyclerView?.setOnFlingListener(null)
      snapHelper?.b(recyclerView)
    }
  }

  override fun J0(view: RecyclerView) {
    super.J0(view)
    recyclerView = view
  }

  override fun b1(state: RecyclerView.a0) {
    super.b1(state)
    attachSnapHelper()
  }

  override fun f(view: View) {
    super.f(view)
    updateAlphas()
  }

  override fun h1(state: Int) {
    super.h1(state)
    // 0 is the idle scroll state
    if (state == 0 && selectionListener != null) {
      // The strict < means the first child with the highest alpha wins a tie. If no child is above
      // 0, child 0 is reported.
      var maxAlpha = 0f
      var maxAlphaHolderPosition = 0
      for (i in 0 until L()) {
        val holderView = K(i)
        if (holderView != null && maxAlpha < holderView.alpha) {
          maxAlpha = holderView.alpha
          maxAlphaHolderPosition = i
        }
      }

      K(maxAlphaHolderPosition)?.let {
        selectionListener?.onItemSelected(it)
      }
    }
  }

  override fun z1(dx: Int, recycler: RecyclerView.w, state: RecyclerView.a0): Int {
    // scroll only in horizontal orientation (0)
    val scroll = when {
      u2() == 0 -> super.z1(dx, recycler, state).also { updateAlphas() }
      else -> 0
    }
    return scroll
  }


  interface SelectionListener {
    fun onItemSelected(view: View)
  }
}
