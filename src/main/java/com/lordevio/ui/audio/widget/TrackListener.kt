/*
 * Callbacks for when a track is chosen and when playback stops.
 */
package com.lordevio.ui.audio.widget

import com.lordevio.ui.audio.library.entries.AudioTrack

interface TrackListener {
    fun onTrackSelected(entry: AudioTrack)
    fun onTrackStopped()
}
