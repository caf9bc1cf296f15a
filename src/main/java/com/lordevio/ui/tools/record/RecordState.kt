/*
 * The four states of the record button, from ready-to-record to playing.
 */
package com.lordevio.ui.tools.record

enum class RecordState {
    RECORD_READY, RECORDING, PLAY_READY, PLAYING
}
