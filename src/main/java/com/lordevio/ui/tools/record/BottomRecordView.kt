/*
 * Records a voice track while the attached video plays, then lets the user play it back, scrub,
 * trim and hand it to the host. The play button's RecordState drives the flow: RECORD_READY starts
 * the AudioRecorder and RECORDING stops it. The recorder's RECORDED callback builds a
 * TrackVideoPlayer from the output file, and PLAY_READY and PLAYING toggle that track. startMs and
 * maxMs, taken in attachPlayer, map positions on the track to absolute video positions so both
 * players seek together. onAttach must run before any button is used, because it creates the
 * lateinit recorder.
 */
package com.lordevio.ui.tools.record

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import app.util.dimView
import app.util.toast
import app.util.undimView
import app.log.CrashLogger
import app.log.TimeFormatter
import com.lordevio.ui.edit.player.BasePlayerView
import com.lordevio.ui.edit.player.Player
import com.lordevio.ui.edit.player.ProgressUpdater
import com.lordevio.ui.edit.player.TrackVideoPlayer
import com.lordevio.ui.edit.player.property.TrackProperty
import com.lordevio.ui.tools.record.RecordState.*
import com.lordevio.ui.tools.widget.bottom.AudioEditContainer
import kotlinx.android.synthetic.main.layout_panel_record.view.*
import photo.and.video.collage.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.Timed
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

class BottomRecordView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AudioEditContainer(context, attrs, defStyleAttr),
    Player.PlayerListener<Uri>,
    ProgressUpdater.ProgressListener {
    // audio player
    var player: TrackVideoPlayer? = null
    // video player
    var playerView: BasePlayerView? = null
    var recordPanelListener: RecordPanelListener? = null
    // record
    private lateinit var recorder: AudioRecorder
    /**
     * Subscription of the recording timer; disposed when the recorder reports IDLE, ERROR or
     * RECORDED, and on detach.
     */
    var timerDisposable: Disposable? = null
    /**
     * Video position in ms when attachPlayer ran; the recording is placed at this offset in the
     * video.
     */
    var startMs = 0L
    /**
     * Video duration in ms, the divisor that turns absolute milliseconds into video fractions.
     */
    var maxMs = 0L

    init {
        View.inflate(context, R.layout.layout_panel_record, this)
        setupButtonListener()
        close.setOnClickListener { hide() }
        delete.setOnClickListener {
            resetRecording()
        }
        play.setOnClickListener {
            // Each branch moves the button to its next state itself.
            when(play.state) {
                RECORD_READY -> startRecording()
                RECORDING -> stopRecording(false)
                PLAY_READY -> startPlayback()
                PLAYING -> stopPlayback()
            }
        }
        cut.setOnClickListener {
            // Cuts only when the scroll is short of the end; e.g. scrolled to 0.6 of a 10 s take,
            // the timeline keeps a 0.6 duration fraction.
            val fraction = timelineScroll.getScrollFraction()
            if (fraction < 1f) {
                player?.scaleVolume(fraction)
                timeline.setDurationFraction(fraction)
            }
        }
        done.setOnClickListener {
            // Reports only if the recorder has an output file, with start fraction startMs / maxMs
            // (3000 / 12000 = 0.25); the panel hides either way.
            recorder.outputFile?.let { Uri.fromFile(it) }?.let {
                recordPanelListener?.onRecordingDone(
                    it, (startMs.toFloat() / maxMs), timeline.duration)
            }
            hide()
        }
        timelineScroll.scrollListener = { seekTo(it) }
    }

    @SuppressLint("SetTextI18n")
    fun attachPlayer(context: Context, videoPlayer: BasePlayerView) {
        playerView = videoPlayer
        videoPlayer.player?.play()
        // When the video ends, an active recording stops silently, so the listener gets no
        // onPlaybackEnded, and the video is told to play again.
        videoPlayer.endListener = {
            stopRecording(true)
            playerView?.player?.play()
        }
        // Video progress ticks drive onProgress.
        videoPlayer.player?.progressUpdater?.addListener(this)
        startMs = videoPlayer.player?.currentPosition ?: 0L
        maxMs = videoPlayer.player?.duration ?: 0L
        updateViews()
    }

    /** Refreshes the buttons for the current state and shows the recorded time. */
    private fun updateViews() {
        // Reassigning the same state still runs the setter, which refreshes the icon and the
        // dimmed buttons.
        play.state = play.state
        trackTime.text = TimeFormatter.formatDurationWithTenths(timeline.duration)
    }

    private fun startPlayback() {
        // Local copy keeps the null check valid below; without a track player there is nothing to
        // play, so the panel shows an error and starts over.
        val player = this.player
        if (player == null) {
            toast(context, R.string.error_unknown)
            resetRecording()
            return
        }
        // At the end of the track nothing happens until the user scrubs back.
        if (player.progress >= 1f) return
        play.state = PLAYING
        // Scrolling is locked so onProgress alone moves the timeline during playback.
        timelineScroll.canScroll = false
        recordPanelListener?.onPlaybackInterrupted()
        this.player?.play()
    }

    private fun stopPlayback() {
        // Acts only while PLAYING, so the repeated calls from onProgress and onStateChanged do
        // nothing once stopped.
        if (play.state == PLAYING) {
            timelineScroll.canScroll = true
            recordPanelListener?.onPlaybackEnded()
            play.state = PLAY_READY
            player?.pause()
            playerView?.player?.play()
        }
    }

    fun detachPlayer() {
        // Releases the wrapped player and drops the reference, so startPlayback reports an error
        // until a new recording exists.
        player?.stop()
        player?.player?.release()
        player = null
    }

    /**
     * Ignores the fraction it is given and reads the track's own progress; e.g. an 8000 ms take at
     * progress 0.5 shows 4000 ms.
     */
    override fun onProgress(fraction: Float) {
        player?.let {
            if (play.state != PLAYING) return
            val progress = it.progress
            timelineScroll.scrollToFraction(progress)
            if (progress >= 1f && it.isPlayable)
                stopPlayback()

            val millis = timeline.duration * progress
            trackTime.text = TimeFormatter.formatDurationWithTenths(millis.toLong())
        }
    }

    override fun onStateChanged(state: Player.PlayerState, uri: Uri?, userAction: Boolean) {
        if (state == Player.PlayerState.ENDED && userAction)
            stopPlayback()
    }

    override fun onError(error: Exception) {}

    private fun resetRecording() {
        play.state = RECORD_READY
        detachPlayer()
        // Rewinds the video to where the recording started.
        playerView?.player?.seekToFraction(startMs.toFloat() / maxMs)
        recorder.reset()
        timelineScroll.reset()
        timeline.reset()
        trackTime.text = TimeFormatter.formatDurationWithTenths(0)
    }

    /**
     * A new recorder is made on each attach; when recording finishes, a track covering the video's
     * duration is built from its file, or the panel resets if there is no file.
     */
    private fun setupRecorder() {
        recorder = AudioRecorder()
        recorder.stateListener { state ->
            if (state == AudioRecorder.RecorderState.RECORDED) {
                recorder.outputFile?.let { Uri.fromFile(it) }?.let {
                    val property = TrackProperty.create(context, it,
                        playerView!!.duration, 0f)
                    player = TrackVideoPlayer(context, property)
                } ?: run {
                    toast(context, R.string.error_unknown)
                    resetRecording()
                }
            }
            CrashLogger.logMessage(state.name)
            when(state) {
                // The timer runs only while the recorder is in RECORDING.
                AudioRecorder.RecorderState.IDLE, AudioRecorder.RecorderState.ERROR -> timerDisposable?.dispose()
                AudioRecorder.RecorderState.RECORDING -> startTimer()
                AudioRecorder.RecorderState.RECORDED -> timerDisposable?.dispose()
                else -> {}
            }
        }
    }

    /**
     * The timer is not started here; it starts when the recorder reports RECORDING.
     */
    private fun startRecording() {
        recordPanelListener?.onPlaybackInterrupted()
        recorder.start(context)
        timelineScroll.canScroll = false
        play.state = RECORDING
    }

    private fun stopRecording(silent: Boolean) {
        if (play.state == RECORDING) {
            play.state = PLAY_READY
            if (!silent) recordPanelListener?.onPlaybackEnded()
            recorder.stop()
            timeline.setStaticMode()
            timelineScroll.canScroll = true
            player?.addListener(this)
        }
    }

    /**
     * The fraction is of the recording, and the track player seeks to it directly.
     */
    private fun seekTo(fraction: Float) {
        player?.seekToFraction(fraction)
        val millis = (timeline.duration * fraction).toLong()
        // The video follows to the absolute position, e.g. (3000 + 2000) / 12000 ≈ 0.42.
        playerView?.player?.seekToFraction((startMs + millis).toFloat() / maxMs)
        trackTime.text = TimeFormatter.formatDurationWithTenths(millis)
    }

    /**
     * Emits every millisecond from the start; defer calls this per subscription, so each
     * startTimer gets a fresh interval.
     */
    private object RecordTimerSource : Callable<Observable<Timed<Long>>> {
        override fun call(): Observable<Timed<Long>> {
            return Observable.interval(0L, 1L, TimeUnit.MILLISECONDS).timeInterval()
        }
    }

    private fun startTimer() {
        // Ticks arrive on the main thread; each one derives elapsed time from the recorder's start
        // time, stretches the timeline to it and adds an amplitude sample there.
        timerDisposable = Observable.defer(RecordTimerSource).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            val millis = (System.currentTimeMillis() - recorder.getStartTime())
            trackTime.text = TimeFormatter.formatDurationWithTenths(System.currentTimeMillis() - recorder.getStartTime())
            timeline.duration = millis
            timeline.addAmplitude(millis, recorder.getAmplitude())
        }
    }

    private fun setupButtonListener() {
        // All four side buttons are dimmed first and only the state's own set is undimmed, so
        // RECORDING leaves every one dimmed.
        play.stateListener = {
            listOf(close, delete, cut, done).forEach { it.dimView() }
            when(it) {
                RECORD_READY -> close.undimView()
                PLAY_READY -> listOf(close, delete, cut, done).forEach { it.undimView() }
                PLAYING -> listOf(close, done).forEach { it.undimView() }
                else -> {}
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Resetting releases the track player and rewinds the video before the recorder itself is
        // released.
        resetRecording()
        recorder.release()
        playerView?.player?.play()
        playerView?.endListener = null
        player?.removeListener(this)
        playerView?.player?.progressUpdater?.removeListener(this)
        timerDisposable?.dispose()
    }

    override fun onAttach() {
        super.onAttach()
        setupRecorder()
    }
}
