package com.lordevio.ui.edit.player

import android.content.Context
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource

/**
 * The editing screens' player over a SourceComposite. Each segment is one window of the timeline,
 * so position, progress and seeks are counted over all windows, not the current one.
 */
class EditPlayer(context: Context) : BaseVideoPlayer<SourceComposite>(context) {

    val exoPlayer: SimpleExoPlayer get() = player

    val retrier = PlaybackRetrier(this)

    val progressUpdater = ProgressUpdater(this)

    internal val renderer = SpeedController(context, this)

    var isMuted = false

    override fun createMediaSource(): MediaSource? =
        source?.createMediaSource(context, appName, bandwidthMeter)

    fun setSource(source: SourceComposite) {
        retrier.setSource(source)
        this.source = source
    }

    fun prepare() {
        player.prepare()
    }

    fun release() {
        progressUpdater.removeCallbacksAndMessages(null)
        player.release()
    }

    fun setRepeatMode(mode: Int) {
        player.repeatMode = mode
    }

    /**
     * Calls compound, as on a track player.
     */
    fun scaleVolume(ratio: Float) {
        volume *= ratio
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        super.onPlayerError(error)
        retrier.scheduleRetry(error)
    }

    /**
     * Milliseconds from the start of the composite: the windows before the current one plus the
     * position inside it.
     */
    val position: Long
        get() {
            val timeline = player.currentTimeline
            val window = com.google.android.exoplayer2.Timeline.Window()
            var before = 0L
            for (i in 0 until minOf(player.currentWindowIndex, timeline.windowCount)) {
                before += timeline.getWindow(i, window).durationMs
            }
            return before + player.currentPosition
        }

    override val currentPosition: Long get() = position

    override val progress: Float get() = position.toFloat() / duration

    val fraction: Float get() = progress

    /**
     * A time in the composite, in ms: seeks into the window that holds it.
     */
    fun seekTo(positionMs: Long) {
        val timeline = player.currentTimeline
        val window = com.google.android.exoplayer2.Timeline.Window()
        var start = 0L
        for (i in 0 until timeline.windowCount) {
            val length = timeline.getWindow(i, window).durationMs
            if (positionMs < start + length || i == timeline.windowCount - 1) {
                player.seekTo(i, (positionMs - start).coerceIn(0L, length))
                return
            }
            start += length
        }
        player.seekTo(positionMs)
    }

    /**
     * A fraction of the whole composite, clamped to [0, 1].
     */
    fun seekTo(fraction: Float) {
        seekTo((duration * fraction.coerceIn(0F, 1F)).toLong())
    }

    override fun seekToFraction(fraction: Float) {
        seekTo(fraction)
    }
}
