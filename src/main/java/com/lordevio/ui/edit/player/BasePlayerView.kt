/*
 * Wraps the edit player in a frame layout that inflates a subclass-chosen layout, turns single
 * taps into play or pause, and shows or hides a play button to match player state. Because
 * inflation, gesture setup and attachment run from the base init, subclass overrides of those
 * hooks run before the subclass's own properties are initialized. State callbacks only arrive
 * between resumePlayback, which registers the view, and pausePlayback, which removes it.
 */
package com.lordevio.ui.edit.player

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import app.util.setGone
import app.util.setVisible
import com.lordevio.ui.App
import com.lordevio.ui.edit.player.Player.Companion.REPEAT_MODE_ALL
import com.lordevio.ui.edit.player.Player.Companion.REPEAT_MODE_OFF
import com.google.android.exoplayer2.ui.PlayerView
import photo.and.video.collage.R

abstract class BasePlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr),
    Player.PlayerListener<SourceComposite>,
    ProgressUpdater.ProgressListener {
    var player = App.appComponent().editPlayer()

    private fun inflateLayout() {
        View.inflate(context, layoutId, this)
    }

    var durationListener: (() -> Unit)? = null
    var endListener: (() -> Unit)? = null
    /**
     * Assigning a view syncs it at once, with isPlayable passed as the play-when-ready flag.
     */
    var playView: View? = null
        set(value) {
            field = value
            updateVisibility(player.state, player.isPlayable)
        }

    /**
     * Set on READY in onStateChanged; each change re-sends the current progress with playWhenReady
     * false so subclasses can redraw against the new length.
     */
    var duration: Long = 0
        set(value) {
            field = value
            updateProgress(player.progress, false)
        }

    var offTogglePlay = false
    var canPlayByUser: Boolean = true
        set(value) {
            field = value
            if (value) playView?.setVisible()
            else playView?.setGone()
        }

    abstract val layoutId: Int

    /**
     * ENDED is checked first, so an ended clip fires durationListener and shows the button even if
     * playWhenReady is true; for example BUFFERING with playWhenReady false and canPlayByUser true
     * shows it.
     */
    private fun updateVisibility(state: Player.PlayerState, playWhenReady: Boolean) {
        if (state == Player.PlayerState.ENDED) {
            durationListener?.invoke()
            if (canPlayByUser) playView?.setVisible()
        } else if (playWhenReady) {
            playView?.setGone()
        } else if (canPlayByUser) {
            playView?.setVisible()
        }
    }

    private fun initialize() {
        inflateLayout()
        setupGestures()
        attachPlayer()
    }

    open fun setupGestures() {
        val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent) = true.also {
                if (!offTogglePlay) togglePlay()
            }
        })
        setOnTouchListener(GestureTouchListener(detector))
    }

    open fun attachPlayer() {
        findViewById<PlayerView>(R.id.playerView)?.setPlayer(player.exoPlayer)
    }

    fun release() {
        player.exoPlayer.clearVideoSurface()
        player.release()
    }

    /**
     * isPlayable acts as the playing flag: if set, an ENDED clip with no endListener rewinds to 0
     * and plays again and any other state pauses; if not set, it plays.
     */
    open fun togglePlay() = if (player.isPlayable) {
        if (player.state == Player.PlayerState.ENDED && endListener == null) {
            player.seekTo(0f)
            player.play()
        } else player.pause()
    } else player.play()

    /**
     * Retries are disabled first, so a failure reported after this point is kept pending by the
     * retrier instead of restarting the player.
     */
    open fun pausePlayback() {
        player.retrier.disable()
        player.pause()
        player.removeListener(this)
        player.progressUpdater.removeListener(this)
    }

    /**
     * Enabling retries also runs any retry deferred while paused; progress listening comes back
     * later, when onStateChanged sees active playback.
     */
    open fun resumePlayback() {
        player.retrier.enable()
        player.addListener(this)
    }

    fun setRepeat(repeat: Boolean) {
        if (repeat) player.setRepeatMode(REPEAT_MODE_ALL)
        else player.setRepeatMode(REPEAT_MODE_OFF)
    }

    override fun onProgress(progress: Float) {
    }

    open fun updateProgress(progress: Float, playWhenReady: Boolean) {}

    override fun onError(e: Exception) {
    }

    override fun onStateChanged(
        state: Player.PlayerState,
        source: SourceComposite?,
        playWhenReady: Boolean
    ) {
        if (state == Player.PlayerState.READY) {
            duration = player.duration
            durationListener?.invoke()
        }

        if (state == Player.PlayerState.ENDED) {
            endListener?.invoke()
        }

        // Progress updates are subscribed only while playback is active and not ended.
        if (state != Player.PlayerState.ENDED && playWhenReady) {
            player.progressUpdater.addListener(this)
        }

        updateVisibility(state, playWhenReady)
    }

    open fun setSource(sourceComposite: SourceComposite) {
        player.setSource(sourceComposite)
    }

    /**
     * Placed last so player and the fields above are initialized before initialize() uses them.
     */
    init {
        initialize()
    }
}
