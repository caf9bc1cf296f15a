package com.lordevio.ui.common.widget.seek

/**
 * Reports the user scrubbing a frame strip.
 */
interface SeekListener {

    /** The playhead was dragged to [position] ms. */
    fun onSeek(position: Long)

    /** A drag began; callers pause playback. */
    fun onSeekStarted()

    /** The drag, and the fling after it, came to rest. */
    fun onSeekEnded()
}
