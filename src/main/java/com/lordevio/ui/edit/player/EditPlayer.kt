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

    internal val speedController = SpeedController(context, this)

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
     * The length of each window: window i plays segment i of the source. They are read from the
     * source (the files' metadata), because a window that ExoPlayer is still preparing has no
     * length yet.
     */
    private fun windowLengths(): List<Long> = source?.segments?.map { it.durationMs }.orEmpty()

    /**
     * Milliseconds from the start of the composite: the windows before the current one plus the
     * position inside it.
     */
    val position: Long
        get() = windowLengths().take(player.currentWindowIndex).sum() + player.currentPosition

    override val currentPosition: Long get() = position

    override val progress: Float get() = position.toFloat() / duration

    val fraction: Float get() = progress

    /**
     * A time in the composite, in ms: seeks into the window that holds it.
     */
    fun seekTo(positionMs: Long) {
        val lengths = windowLengths()
        var start = 0L
        lengths.forEachIndexed { i, length ->
            if (positionMs < start + length || i == lengths.lastIndex) {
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
