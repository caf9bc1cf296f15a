/*
 * Plays a single Uri: when source is assigned, the base class calls createMediaSource, which
 * builds media from the Uri through MediaSourceFactory, or returns null when there is no Uri.
 */
package com.lordevio.ui.edit.player

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.source.MediaSource

internal class UriVideoPlayer(
    context: Context
) : BaseVideoPlayer<Uri>(context) {
    override fun createMediaSource(): MediaSource? =
        source?.let { uri ->
            MediaSourceFactory(context, appName, bandwidthMeter, uri)
                .createMediaSource()
        }
}
