/*
 * Shows a bottom panel for trimming one audio track and setting its level while the main player is
 * held paused. bindTrack must run first: it pauses the main player, creates a TrackVideoPlayer,
 * registers this view on it and on the main player's progress updater, and loads the cut bar and
 * volume bar from the track. Progress ticks keep playback inside the selected range, range drags
 * pause and then restore playback, and the volume bar drives the track player's speed. close
 * reports edited values only when they differ from the track, and both close and cancel end with
 * release.
 */
package com.lordevio.ui.tools.widget.audio

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.SeekBar
import app.util.VideoMetadata
import app.log.TimeFormatter
import com.lordevio.ui.edit.player.BasePlayerView
import com.lordevio.ui.edit.player.ProgressUpdater
import com.lordevio.ui.edit.player.TrackVideoPlayer
import com.lordevio.ui.edit.player.property.TrackProperty
import com.lordevio.ui.edit.player.Player.PlayerListener
import com.lordevio.ui.edit.player.Player.PlayerState
import com.lordevio.ui.edit.widget.range.RangeBar
import com.lordevio.ui.tools.widget.bottom.AudioEditContainer
import kotlinx.android.synthetic.main.v2_layout_tools_cut_audio.view.*
import photo.and.video.collage.R
import kotlin.math.ceil

class BottomAudioEditView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AudioEditContainer(context, attrs, defStyleAttr),
    PlayerListener<Uri>,
    ProgressUpdater.ProgressListener,
    RangeBar.OnRangeListener,
    SeekBar.OnSeekBarChangeListener {

    var trackPlayer: TrackVideoPlayer? = null
    var playerView: BasePlayerView? = null
    /**
     * Receives the track, then the new start, end, cut start and level, in that order.
     */
    var trackEditingListener: ((TrackProperty, Float, Float, Float, Float) -> Unit)? = null
    /**
     * Whether the track was playing when a range drag began, so onRangeChangeFinished can resume
     * it.
     */
    var playingBeforeChange: Boolean = false

    init {
        inflate(context, R.layout.v2_layout_tools_cut_audio, this)
        trackClose.setOnClickListener { close() }
        trackPlay.setOnClickListener {
            trackPlayer?.let {
                // isPlayable is read as currently playing: a tap pauses when it is true and plays
                // otherwise.
                if (it.isPlayable) it.pause() else it.play()
            }
        }
    }

    override fun onRangeChangeFinished() {
        trackPlayer?.setPlayWhenReady(playingBeforeChange)
    }

    override fun onProgress(progress: Float) {
        trackPlayer?.let {
            val current = it.progress
            trackCut.progress = it.progress
            trackTime.text = TimeFormatter.formatDurationWithTenths(it.currentPosition)
            // When playback leaves the selected range it jumps back to the range start, so only
            // the cut portion keeps playing.
            if (current < trackCut.start || current > trackCut.end) it.seekToFraction(trackCut.start)
        }
    }

    override fun onRangeChangeStarted() {
        // Compared with true because trackPlayer may be null, which counts as not playing.
        playingBeforeChange = trackPlayer?.isPlayable == true
        trackPlayer?.setPlayWhenReady(false)
    }

    override fun onRangeChanged(start: Float, end: Float) {
    }

    override fun close() {
        super.close()
        val track = trackPlayer?.track
        val volume = trackPlayer?.speed
        if (track != null && volume != null) {
            val start = track.start
            // Keeps the track's start and adds the cut length scaled by ratio, capped at 1: start
            // 0.2, cut 0.1 to 0.4 and ratio 0.5 give 0.2 + 0.3 × 0.5 = 0.35.
            val end = minOf(start + (trackCut.end - trackCut.start) * track.ratio, 1f)
            val cutStart = trackCut.start
            if (start != track.start || end != track.end || cutStart != track.fadeIn || volume != track.fadeOut) {
                trackEditingListener?.invoke(track, start, end, cutStart, volume)
            }
        }
        // Runs only after the values are read, because release clears trackPlayer.
        release()
    }

    override fun cancel() {
        super.cancel()
        release()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Divides by 100, so a bar at 75 sets the level to 0.75.
        trackPlayer?.setSpeed(progress / 100f)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit

    override fun onError(e: Exception) = Unit

    @SuppressLint("SetTextI18n")
    fun bindTrack(context: Context, track: TrackProperty, playerView: BasePlayerView) {
        this.playerView = playerView
        // Blocks the main player's tap-to-toggle while the panel is open; release turns it back
        // on.
        this.playerView?.offTogglePlay = true
        this.playerView?.pausePlayback()
        trackPlayer = TrackVideoPlayer(context, track)
        trackPlayer?.addListener(this)
        this.playerView?.player?.progressUpdater?.addListener(this)
        show()
        trackCut.uri = track.uri
        trackName.text = track.name
        trackVolume.progress = ceil(track.fadeOut).toInt()
        // The cut bar spans 0 to speed / ratio.
        trackCut.setMax(track.speed / track.ratio)
        trackCut.setMin(0f)
        trackCut.start = track.fadeIn
        // Inverse of the end computed in close: fadeIn 0.1, start 0.2, end 0.35 and ratio 0.5 give
        // 0.1 + 0.15 / 0.5 = 0.4, capped at 1.
        trackCut.end = minOf(
            trackCut.start + (track.end - track.start) / track.ratio,
            1f
        )
        trackCut.setOnRangeListener(this)
        val duration = VideoMetadata.getDuration(context, track.uri)
        val durationText =
            if (duration != 0L) "/ " + TimeFormatter.formatDurationWithTenths(duration) else " / -:--.-"
        trackDuration.text = durationText
        // Dragging the cut bar's progress seeks the track player to that fraction.
        trackCut.onProgressListener = {
            trackPlayer?.seekToFraction(it)
        }
        // This is scaled by 100 to match onProgressChanged: 0.75 becomes 75.
        trackVolume.progress = (track.fadeOut * 100).toInt()
        trackVolume.setOnSeekBarChangeListener(this)
        // The track player starts at the track's own level, so closing untouched reports no change.
        trackPlayer?.setSpeed(track.fadeOut)
    }

    override fun onStateChanged(state: PlayerState, source: Uri?, isPlaying: Boolean) {
        // The play button's icon follows the reported playing state.
        if (isPlaying) trackPlay.setImageResource(R.drawable.v2_player_ic_pause)
        else trackPlay.setImageResource(R.drawable.v2_player_ic_play)
    }


    /**
     * Undoes bindTrack: re-enables the main player's toggle, stops the track player and removes
     * this view from both listener lists, with every step tolerating null.
     */
    fun release() {
        playerView?.offTogglePlay = false
        trackPlayer?.stop()
        trackPlayer?.removeListener(this)
        trackPlayer = null
        playerView?.player?.progressUpdater?.removeListener(this)
    }

}
