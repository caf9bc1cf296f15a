/*
 * Text item in the interval picker that holds its interval in milliseconds.
 */
package com.lordevio.ui.stopmo.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import photo.and.video.collage.R

class IntervalView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    var time: Long = 0

    fun setInterval(sec: Long) {
        val ms = sec * 1000
        time = ms
        // For example, setInterval(1) gives 1000 and the manual text, 2 gives the auto text, and 5
        // gives 5000 with the interval string.
        text = when (ms) {
            1000L -> resources.getString(R.string.stop_manual)
            2000L -> resources.getString(R.string.stop_auto, sec.toString())
            else -> resources.getString(R.string.interval, sec.toString())
        }
    }
}
