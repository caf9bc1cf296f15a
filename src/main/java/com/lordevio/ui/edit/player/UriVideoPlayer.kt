package com.lordevio.ui.edit.player

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.source.d0

internal class UriVideoPlayer(
    context: Context
) : BaseVideoPlayer<Uri>(context) {
    /**
     * Returns null while no uri is set, so the source setter only pauses.
     */
    override fun createMediaSource(): d0? =
        source?.let { uri ->
            MediaSourceFactory(context, appName, bandwidthMeter, uri)
                .createMediaSource()
        }
}
