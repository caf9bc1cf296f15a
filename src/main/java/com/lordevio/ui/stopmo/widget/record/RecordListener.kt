/*
 * Callbacks a record button raises as a take starts, progresses, passes its threshold, stops or
 * ends.
 */
package com.lordevio.ui.stopmo.widget.record

interface RecordListener {
    fun onRecordStarted()

    fun onRecordProgress()

    fun onRecordThreshold()

    fun onRecordStopped()

    fun onRecordEnded()

    object RecordListenerDefaults {
        fun applyDefaults(listener: RecordListener?) = Unit
    }
}
