/*
 * Inflates bubble_seek_view into itself and passes each new duration on to the BubbleTextView
 * inside it.
 */
package com.lordevio.ui.audio.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import photo.and.video.collage.R

class BubbleSeekView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    var duration: Long = 0
        set(value) {
            field = value
            // The initial 0 is stored without calling this setter, so this lookup runs only on
            // later assignments, after init has inflated the layout.
            findViewById<BubbleTextView>(R.id.bubbleText).duration = value
        }

    init {
        View.inflate(context, R.layout.bubble_seek_view, this)
    }
}
