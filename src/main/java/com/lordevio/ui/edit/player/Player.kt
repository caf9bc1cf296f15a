/*
 * Declares the player contract for the edit screen: a generic source type, readable playback state
 * and progress, and a listener that receives state changes together with the current source and
 * play-when-ready flag, plus errors. It extends ExoPlayer's event listener, so an implementation
 * can receive ExoPlayer callbacks itself and forward the ones it ignores to PlayerDefaults.
 * PlayerState is the player's own state set, and the companion re-exports ExoPlayer's repeat-mode
 * constants so callers such as setRepeat need not import ExoPlayer.
 */
package com.lordevio.ui.edit.player

import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray

interface Player<Source> : com.google.android.exoplayer2.Player.EventListener {
    interface PlayerListener<Source> {
        fun onStateChanged(state: PlayerState, source: Source?, playWhenReady: Boolean)
        fun onError(error: Exception)
    }

    // Default handlers for the player's event callbacks; they ignore the events.
    object PlayerDefaults {
        /**
         * The returned holder reads through the player on every access, so it reflects later
         * source and playability changes; isLoaded maps to isPlayable.
         */
        fun <Source> asDelegate(player: Player<Source>) = object : SourceHolder<Source> {
            override val isLoaded get() = player.isPlayable
            override val source: Source?
                get() = player.source
        }

        fun <Source> onTracksChanged(
            player: Player<Source>,
            trackGroups: TrackGroupArray,
            trackSelections: TrackSelectionArray
        ) {
        }

        fun <Source> onLoadingChanged(player: Player<Source>, isLoading: Boolean) {
        }

        fun <Source> onPlayWhenReadyChanged(player: Player<Source>, playWhenReady: Boolean) {
        }

        fun <Source> onPlaybackParametersChanged(
            player: Player<Source>,
            playbackParameters: PlaybackParameters
        ) {
        }

        fun <Source> onTimelineChanged(
            player: Player<Source>,
            timeline: Timeline,
            manifest: Any?,
            reason: Int
        ) {
        }

        fun <Source> onRepeatModeChanged(player: Player<Source>, repeatMode: Int) {
        }

        fun <Source> onSeekProcessed(player: Player<Source>) {
        }
    }

    val source: Source?
    val isPlayable: Boolean
    /**
     * Callers read this as a fraction of the duration, as fractionToSeconds does.
     */
    val progress: Float
    val isReady: Boolean

    enum class PlayerState {
        IDLE, BUFFERING, READY, ENDED, UNKNOWN
    }

    companion object {
        /**
         * Same values as ExoPlayer's, so they can be passed straight to ExoPlayer's setRepeatMode.
         */
        const val REPEAT_MODE_OFF = com.google.android.exoplayer2.Player.REPEAT_MODE_OFF
        const val REPEAT_MODE_ALL = com.google.android.exoplayer2.Player.REPEAT_MODE_ALL
    }
}
