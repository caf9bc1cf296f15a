/*
 * Wraps an ExoPlayer built in the constructor and plays whatever media the subclass builds from
 * the generic source. Assigning source prepares that media and leaves playback paused, while play,
 * pause, seek and speed calls go straight to the ExoPlayer. The ExoPlayer calls back into
 * onPlayerStateChanged and onPlayerError. updatePlaybackState then turns the raw state, adjusted
 * by stateOverride, into a PlayerState and sends it to listeners only when the play flag or the
 * state differs from the last one sent. Listeners sit in a copy-on-write list, so adding or
 * removing one during a callback does not disturb the loop in progress.
 */
package com.lordevio.ui.edit.player

import android.content.Context
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player.STATE_BUFFERING
import com.google.android.exoplayer2.Player.STATE_ENDED
import com.google.android.exoplayer2.Player.STATE_IDLE
import com.google.android.exoplayer2.Player.STATE_READY
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.util.Util
import photo.and.video.collage.R
import java.util.concurrent.CopyOnWriteArrayList

abstract class BaseVideoPlayer<T>(
    val context: Context
) : Player<T> {

    val bandwidthMeter: DefaultBandwidthMeter = DefaultBandwidthMeter.Builder(context).build()

    /**
     * Registers this object as the ExoPlayer's listener, which is how onPlayerStateChanged and
     * onPlayerError get called; the same bandwidthMeter is later handed to the subclasses' media
     * factories.
     */
    val player: SimpleExoPlayer = SimpleExoPlayer.Builder(context, DefaultRenderersFactory(context))
        .setTrackSelector(DefaultTrackSelector(context, AdaptiveTrackSelection.Factory()))
        .setLoadControl(DefaultLoadControl())
        .setBandwidthMeter(bandwidthMeter)
        .build()
        .apply { addListener(this@BaseVideoPlayer) }

    var volume: Float = 1F

    /**
     * Reused by duration for every window lookup instead of allocating a new Window each time.
     */
    private val tempWindow = Timeline.Window()

    /**
     * Last play flag and state sent to listeners; updatePlaybackState compares against them to
     * drop repeated notifications.
     */
    private var playWhenReady: Boolean = false
    private var playbackState: Int = STATE_IDLE
    /**
     * Adjusts what resolvePlaybackState reports; an error resets it to STATE_IDLE so the raw
     * ExoPlayer state passes through.
     */
    private var stateOverride: Int = STATE_IDLE

    private val listeners = CopyOnWriteArrayList<Player.PlayerListener<T>>()

    override var source: T? = null
        set(value) {
            field = value
            // A null media source skips prepare, but play-when-ready is still cleared, so a newly
            // set source never starts by itself.
            val mediaSource = createMediaSource()
            if (mediaSource != null) {
                player.prepare(mediaSource)
            }
            player.setPlayWhenReady(false)
        }

    open fun addListener(listener: Player.PlayerListener<T>) {
        if (listener !in listeners) {
            listeners.add(listener)
        }
    }

    open fun removeListener(listener: Player.PlayerListener<T>) {
        listeners.remove(listener)
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        updatePlaybackState()
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        stateOverride = STATE_IDLE
        listeners.forEach { listener -> listener.onError(error) }
    }

    abstract fun createMediaSource(): MediaSource?

    open fun setSpeed(speed: Float) {
        player.setPlaybackParameters(PlaybackParameters(speed))
    }

    open fun setPlayWhenReady(value: Boolean) {
        player.setPlayWhenReady(value)
    }

    open fun stop() {
        player.stop()
    }

    open fun pause() {
        player.setPlayWhenReady(false)
    }

    /**
     * Clamps to 0..1 before scaling by duration: at a duration of 5000, 1.5 seeks to 5000, -0.2 to
     * 0 and 0.5 to 2500.
     */
    open fun seekToFraction(fraction: Float) {
        val fraction = when {
            fraction > 1 -> 1F
            fraction < 0 -> 0F
            else -> fraction
        }
        player.seekTo((duration * fraction).toLong())
    }

    open fun play() {
        // With no source the flag is set false rather than true, so play does nothing until a
        // source is assigned.
        player.setPlayWhenReady(source != null)
    }

    private fun toPlaybackState(state: Int) = when (state) {
        STATE_IDLE -> Player.PlayerState.IDLE
        STATE_BUFFERING -> Player.PlayerState.BUFFERING
        STATE_READY -> Player.PlayerState.READY
        STATE_ENDED -> Player.PlayerState.ENDED
        else -> Player.PlayerState.UNKNOWN
    }

    /**
     * With override READY and an idle player, or override BUFFERING in any player state, this
     * reports buffering; otherwise it reports the player's own state.
     */
    private fun resolvePlaybackState(): Int {
        val state = player.playbackState
        return when {
            stateOverride == STATE_READY && state == STATE_IDLE -> STATE_BUFFERING
            stateOverride == STATE_BUFFERING -> STATE_BUFFERING
            else -> state
        }
    }

    private fun notifyListeners(playWhenReady: Boolean, source: T, state: Player.PlayerState) {
        listeners.forEach { listener ->
            listener.onStateChanged(state, source, playWhenReady)
        }
    }

    override val isPlayable: Boolean get() = player.playWhenReady

    /**
     * ENDED counts as ready, so progress is still read at the end of playback.
     */
    override val isReady: Boolean get() = state == Player.PlayerState.READY
            || state == Player.PlayerState.ENDED

    private fun updatePlaybackState() {
        val playWhenReady = player.playWhenReady
        val playbackState = resolvePlaybackState()
        if (this.playWhenReady != playWhenReady
            || this.playbackState != playbackState
        ) {
            val state = toPlaybackState(playbackState)
            // With no source nothing is sent, yet the new values are still recorded, so the same
            // change is not sent later.
            source?.let { notifyListeners(playWhenReady, it, state) }
            this.playWhenReady = playWhenReady
            this.playbackState = playbackState
        }
    }

    open val state: Player.PlayerState get() = toPlaybackState(resolvePlaybackState())

    /**
     * Position over duration, e.g. 2500 of 5000 gives 0.5; a zero duration gives NaN or Infinity
     * rather than 0.
     */
    override val progress get() = player.currentPosition.toFloat() / duration

    /**
     * The sum of every window's durationMs, times volume: windows of 3000 and 2000 at volume 1 give
     * 5000. A null timeline gives 0.
     */
    open val duration: Long
        get() {
            val timeline = player.currentTimeline
            return (timeline
                ?.let { t ->
                    (0 until t.windowCount).fold(0L) { acc, i ->
                        acc + t.getWindow(i, tempWindow).durationMs
                    }
                }
                ?.times(this.volume)?.toLong()
                ?: 0L)
        }

    open val speed: Float get() = player.playbackParameters.speed

    open val currentPosition: Long get() = player.currentPosition

    open val appName: String get() = Util.getUserAgent(context, context.getString(R.string.app_name))
}
