/*
 * Shows seek-bar indicator text, which is a percentage, as mm:ss of the duration.
 */
package com.lordevio.ui.audio.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

class BubbleTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    var duration: Long = 1

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        val value = text.toString().toIntOrNull() ?: 1
        if (duration == 0L) duration = 1
        // For example, "50" with a duration of 200 gives 100 seconds, shown as "01:40". Text that
        // cannot be parsed counts as 1, and a zero duration counts as 1.
        val seconds = (value / 100f * duration).toInt()
        val min = seconds / 60
        val sec = seconds % 60
        super.setText(String.format("%02d:%02d", min, sec), type)
    }
}
