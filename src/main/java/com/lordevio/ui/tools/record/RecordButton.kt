/*
 * An image button holding the record panel's RecordState that swaps its icon and notifies a
 * listener on each assignment.
 */
package com.lordevio.ui.tools.record

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.lordevio.ui.tools.record.RecordState.*
import photo.and.video.collage.R

class RecordButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    /**
     * Setting a listener calls it at once with the current state, so dependent views match
     * immediately.
     */
    var stateListener: ((RecordState) -> Unit)? = null
        set(value) {
            field = value
            field?.invoke(state)
        }

    var state: RecordState = RECORD_READY
        set(value) {
            // Runs on every assignment, even of the same value; the listener is called before the
            // icon changes, and RECORDING and PLAYING share the stop icon.
            field = value
            stateListener?.invoke(value)
            when (value) {
                RECORD_READY -> setImageResource(R.drawable.ic_record_mic)
                RECORDING -> setImageResource(R.drawable.ic_record_stop)
                PLAY_READY -> setImageResource(R.drawable.ic_record_play)
                PLAYING -> setImageResource(R.drawable.ic_record_stop)
            }
        }
}
