// Stand-in for com.addisonelliott:SegmentedButton's SegmentedButtonGroup (not served by a registry
// reachable here): a row whose children are the segments; a tap on a child selects its position.
package com.addisonelliott.segmentedbutton

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

class SegmentedButtonGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface OnPositionChangedListener {
        fun onPositionChanged(position: Int)
    }

    private var listener: OnPositionChangedListener? = null

    var position: Int = 0
        private set

    init {
        orientation = HORIZONTAL
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        val index = indexOfChild(child)
        child.setOnClickListener { setPosition(index, true) }
        mark(child, index == position)
    }

    /** Selects the segment and reports a change of position to the listener. */
    fun setPosition(position: Int, animate: Boolean) {
        if (position < 0 || position >= childCount) return
        val changed = this.position != position
        this.position = position
        for (i in 0 until childCount) mark(getChildAt(i), i == position)
        if (changed) listener?.onPositionChanged(position)
    }

    /** The chosen segment is opaque, the others faded. */
    private fun mark(child: View, selected: Boolean) {
        child.isSelected = selected
        child.alpha = if (selected) 1f else 0.5f
    }

    fun setOnPositionChangedListener(listener: OnPositionChangedListener?) {
        this.listener = listener
    }
}
