/*
 * Hosts the record widgets from the v2_widget_record layout and turns presses on itself into a
 * start/stop toggle for the looping recordAuto button. It swaps the visibility of recordSingle and
 * stop to match the toggle. When recordAuto is hidden, a press only reports onRecordEnded.
 */
package com.lordevio.ui.stopmo.widget.record

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import app.util.isVisible
import app.util.setGone
import app.util.setVisible
import kotlinx.android.synthetic.main.v2_widget_record.view.*
import photo.and.video.collage.R

class WrapperRecordButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    init {
        View.inflate(context, R.layout.v2_widget_record, this)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With recordAuto hidden, every event is consumed so the layout keeps receiving the
        // gesture, but only the press notifies the listener.
        if (!recordAuto.isVisible()) {
            if (event.action == MotionEvent.ACTION_DOWN) recordAuto.recordListener?.onRecordEnded()
            return true
        } else if (event.action == MotionEvent.ACTION_DOWN) {
            // isStarted on recordAuto holds the toggle state between presses, so each press flips
            // between starting and stopping the loop.
            if (!recordAuto.isStarted) {
                recordSingle.setGone()
                recordAuto.recordListener?.onRecordStarted()
                recordAuto.isStarted = true
                recordAuto.startRecording()
                stop.setVisible()
            } else {
                stop.setGone()
                recordAuto.isStarted = false
                recordAuto.stopRecording()
                recordAuto.recordListener?.onRecordStopped()
                recordSingle.setVisible()
            }
            return true
        }
        return false
    }
}
