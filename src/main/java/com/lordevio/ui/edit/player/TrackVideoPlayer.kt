package com.lordevio.ui.edit.player

import android.content.Context
import android.net.Uri
import com.lordevio.ui.edit.player.property.TrackProperty
import com.google.android.exoplayer2.source.MediaSource

class TrackVideoPlayer(
    context: Context,
    val track: TrackProperty
) : BaseVideoPlayer<Uri>(context) {

    /**
     * Base properties are already set up here, so this assignment runs the setter and prepares the
     * track paused.
     */
    init {
        source = track.uri
    }

    /**
     * Calls compound: scaling by 0.5 twice leaves a quarter of the volume.
     */
    fun scaleVolume(ratio: Float) {
        volume *= ratio
    }

    /**
     * On a track the "speed" its callers set and read is its level: the mute, the track volume
     * (fadeOut) and the volume slider all go through here, and 0 mutes.
     */
    override fun setSpeed(speed: Float) {
        player.volume = speed
    }

    override val speed: Float get() = player.volume

    override fun createMediaSource(): MediaSource? =
        source?.let { uri ->
            MediaSourceFactory(context, appName, bandwidthMeter, uri).createMediaSource()
        }
}
