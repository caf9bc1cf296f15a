/*
 * Loops takes with no touch input: a caller starts and stops it, and it reports progress on every
 * tick. It fires onRecordEnded once per cycle, 400 ms before the end, and at the final tick
 * restarts itself with a fresh animator. Unlike its parent, it runs no scale animation.
 */
package com.lordevio.ui.stopmo.widget.record

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

class RecordRepeatButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecordButton(context, attrs, defStyleAttr) {
    var isStarted = false
    var finished: Boolean = false

    override fun onRecordTick(time: Long) {
        if (isRecording) {
            currentTime = time
            recordListener?.onRecordProgress()
        } else {
            stopRecording()
            recordListener?.onRecordStopped()
        }
        // With a duration of 5000 this fires on the first tick above 4600; finished limits it to
        // once per cycle, and startRecording clears it.
        if (time > duration - 400 && !finished) {
            finished = true
            recordListener?.onRecordEnded()
        }
        if (time == duration) {
            stopRecording()
            startRecording()
        }
    }

    override fun startRecording() {
        isRecording = true
        finished = false
        startProgressAnimator()
    }

    override fun stopRecording() {
        animation?.cancel()
        progressAnimator?.cancel()

        isRecording = false
        currentTime = 0
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        isStarted = false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent) = false
}
