/*
 * Keeps one TrackVideoPlayer per TrackProperty, matched by id, and drives them from the edit's
 * progress. syncTracks builds the set. applyTrackSelection lets at most one track follow the main
 * player's playing state. The other calls pause, play, stop or set levels, and setSpeed on a track
 * sets its volume.
 */
package com.lordevio.ui.edit.player

import android.content.Context
import com.lordevio.ui.edit.player.property.TrackProperty

class TrackPlayerManager(
    private val context: Context
) {
    private var tracks: List<TrackVideoPlayer> = listOf()

    val hasTracks get() = tracks.isNotEmpty()

    fun applyTrackSelection(progress: Float, videoPlayer: EditPlayer) {
        // Only a player that wants to play and is READY counts as playing; buffering or ended
        // leaves the selected track paused.
        val wasPlaying = videoPlayer.isPlayable && videoPlayer.state == Player.PlayerState.READY
        var selectedTrack: TrackVideoPlayer? = null

        tracks.forEach { track ->
            if (progress in track.track.start..track.track.end) {
                // The first track in list order whose range holds progress is chosen: with
                // 0.0..0.5 and 0.3..1.0 at 0.4, the first plays and the second is paused.
                if (selectedTrack == null) {
                    selectedTrack = track
                }
                else {
                    track.setPlayWhenReady(false)
                }
            }
            else {
                track.setPlayWhenReady(false)
            }
        }

        selectedTrack?.setPlayWhenReady(wasPlaying)

        // Volume is flipped only between exactly 1 and 0, so any other level is left as set.
        if (videoPlayer.isMuted) {
            if (videoPlayer.volume == 1F) {
                videoPlayer.volume = 0F
            }
        }
        else {
            if (videoPlayer.volume == 0F) {
                videoPlayer.volume = 1F
            }
        }
    }

    fun pauseAll() {
        tracks.forEach { track ->
            track.pause()
        }
    }

    fun playAll() {
        tracks.forEach { track ->
            track.play()
        }
    }

    fun muteAll() {
        tracks.forEach { track ->
            track.setSpeed(0F)
        }
    }

    fun restoreVolumes() {
        tracks.forEach { track ->
            track.setSpeed(track.track.fadeOut)
        }
    }

    fun applyVolumeEnvelope(progress: Float) {
        tracks.forEach { track ->
            track.setSpeed(track.track.fadeOut)
            track.track.apply {
                if (progress in start..end) {
                    // With fadeIn 0.1, start 0.2, ratio 2 and progress 0.6, this seeks to 0.3 of
                    // the duration; seekToFraction clamps into 0..1.
                    track.seekToFraction(fadeIn + (progress - start) / ratio)
                }
                else {
                    track.seekToFraction(fadeIn)
                }
            }
        }
    }

    /**
     * Players whose id is still listed are kept, new ids get new players and dropped ones are
     * stopped; the result follows the order of the incoming list.
     */
    fun syncTracks(tracks: List<TrackProperty>) {
        val toAdd = tracks
            .filter { t -> this.tracks.none { e -> e.track.id == t.id } }
            .map { t -> TrackVideoPlayer(context, t) }
        this.tracks.forEach { t ->
            if (tracks.none { e -> e.id == t.track.id }) {
                t.stop()
            }
            else {
                (toAdd as MutableList).add(t)
            }
        }
        this.tracks = tracks
            .mapNotNull { t -> toAdd.find { e -> e.track.id == t.id } }
            .toList()

        this.tracks.forEach { t ->
            t.setSpeed(t.track.fadeOut)
        }
    }

    fun stopAll() {
        tracks.forEach { track -> track.stop() }
    }
}
