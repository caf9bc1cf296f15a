package com.lordevio.ui.stopmo.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.base.util.dpToPxInt
import com.lordevio.ui.stopmo.manager.IntervalLayoutManager

/**
 * A horizontal strip of shooting intervals in seconds that snaps the chosen one to the centre:
 * 1 is manual shooting, 2 and more shoot automatically at that interval.
 */
class IntervalPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private val manager = IntervalLayoutManager()
    private var valueListener: ((Float) -> Unit)? = null
    private var layoutCallback: (() -> Unit)? = null
    private var laidOut = false

    init {
        manager.orientation = LinearLayoutManager.HORIZONTAL
        // The manager reports milliseconds; listeners get seconds.
        manager.listener = { ms -> valueListener?.invoke(ms / 1000f) }
        layoutManager = manager
        clipToPadding = false
        adapter = IntervalAdapter()
    }

    fun setValueListener(listener: ((Float) -> Unit)?) {
        valueListener = listener
    }

    /** Runs once, after the first layout. */
    fun setLayoutCallback(callback: (() -> Unit)?) {
        layoutCallback = callback
    }

    /** Scrolls to the interval of the given seconds; the snap reports it when the scroll stops. */
    fun setValueSmooth(seconds: Float) {
        val index = INTERVALS.indexOf(seconds.toLong())
        if (index >= 0) smoothScrollToPosition(index)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (!laidOut && childCount > 0) {
            laidOut = true
            post { layoutCallback?.invoke() }
        }
    }

    private class IntervalHolder(val view: IntervalView) : ViewHolder(view)

    private inner class IntervalAdapter : Adapter<IntervalHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IntervalHolder {
            val view = IntervalView(parent.context, null).apply {
                gravity = Gravity.CENTER
                setTextColor(Color.WHITE)
                minWidth = dpToPxInt(72)
                layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
            }
            return IntervalHolder(view)
        }

        override fun onBindViewHolder(holder: IntervalHolder, position: Int) {
            holder.view.setInterval(INTERVALS[position])
            holder.view.setOnClickListener { smoothScrollToPosition(position) }
        }

        override fun getItemCount() = INTERVALS.size
    }

    companion object {
        private val INTERVALS = listOf(1L, 2L, 3L, 4L, 5L, 7L, 10L)
    }
}
