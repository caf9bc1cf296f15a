/*
 * Callbacks the record panel sends its host about recordings and playback.
 */
package com.lordevio.ui.tools.record

import android.net.Uri

interface RecordPanelListener {

    fun onRecordingDone(uri: Uri, startFraction: Float, lengthMs: Long)

    fun onPlaybackInterrupted()

    fun onPlaybackEnded()
}
