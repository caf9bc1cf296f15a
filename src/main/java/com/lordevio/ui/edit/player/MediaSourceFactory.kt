/*
 * Builds a progressive ExoPlayer media source for one fixed URI, read through a default data
 * source factory set up with the given user agent and bandwidth meter; each createMediaSource call
 * makes a fresh factory.
 */
package com.lordevio.ui.edit.player

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

class MediaSourceFactory(
    private val context: Context,
    private val agent: String,
    private val bandwidthMeter: DefaultBandwidthMeter,
    private val uri: Uri
) {
    fun createMediaSource(): MediaSource {
        val dataSourceFactory: DefaultDataSourceFactory = DefaultDataSourceFactory(context, agent, bandwidthMeter)
        return ProgressiveMediaSource
            .Factory(dataSourceFactory)
            .createMediaSource(uri)
    }
}
