package com.lordevio.ui.edit.player

import android.content.Context
import android.net.Uri
import com.lordevio.ui.edit.player.property.TrackProperty
import com.google.android.exoplayer2.source.d0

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

    override fun createMediaSource(): d0? =
        source?.let { uri ->
            MediaSourceFactory(context, appName, bandwidthMeter, uri).createMediaSource()
        }
}
