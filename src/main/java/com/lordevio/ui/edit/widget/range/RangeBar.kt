package com.lordevio.ui.edit.widget.range

/**
 * A selection [start, end] within 0..1 whose length stays between min and max.
 */
interface RangeBar {
    var start: Float
    var end: Float

    fun setMin(min: Float)

    fun setMax(max: Float)

    fun setOnRangeListener(listener: OnRangeListener?)

    interface OnRangeListener {
        fun onRangeChangeStarted()
        fun onRangeChanged(start: Float, end: Float)
        fun onRangeChangeFinished()
    }
}
