/*
 * Horizontal timeline of frames that forwards the file under its center to pickerCallback. The
 * layout manager's listener reads pickerCallback only when it fires, so the callback can be set or
 * replaced after construction.
 */
package com.lordevio.ui.stopmo.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.base.util.displayWidth
import com.lordevio.ui.stopmo.manager.TimelineLayoutManager
import java.io.File

class StopmoRecyclerView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

  var pickerCallback: ((File) -> Unit)? = null

  init {
    setupPadding(context)
    setupTimeline()
    isNestedScrollingEnabled = false
  }

  private fun setupTimeline() {
    // horizontal orientation, not reversed
    val layoutManager = TimelineLayoutManager(context, HORIZONTAL, false)
    layoutManager.setFileListener { pickerCallback?.invoke(it) }
    this.layoutManager = layoutManager
  }

  private fun setupPadding(context: Context) {
    val width = context.displayWidth()
    clipToPadding = false
    // Half a display width of padding on each side, drawn into because clipToPadding is off, lets
    // the first and last items reach the center.
    setPadding(width / 2, paddingTop, width / 2, paddingBottom)
  }

  override fun onScrolled(dx: Int, dy: Int) {
    super.onScrolled(dx, dy)
    (layoutManager as? TimelineLayoutManager)?.updateCurrentFile()
  }

}
