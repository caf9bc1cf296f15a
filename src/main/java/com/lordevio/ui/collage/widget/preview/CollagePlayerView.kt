/*
 * Plays one cell's video in a rounded player view that is moved from cell to cell. The player is
 * created on first use and rebuilt after releasePlayer. updateModel sets or clears the source,
 * shows or hides the view and reports the result through playingListener. The pause button and
 * clearModel clear playback the same way.
 */
package com.lordevio.ui.collage.widget.preview

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import app.log.CrashLogger
import app.util.setGone
import app.util.setVisible
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.lordevio.ui.collage.widget.models.CellModel
import com.lordevio.ui.edit.player.UriVideoPlayer
import kotlinx.android.synthetic.main.collage_player_layout.view.*
import photo.and.video.collage.R

class CollagePlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Null until the first updateModel and again after releasePlayer, so the non-null assertions
     * in updateModel depend on initPlayer running first.
     */
    private var player: UriVideoPlayer? = null

    var model: CellModel? = null
    var playingListener: ((playedModel: CellModel?) -> Unit)? =
        null

    init {
        inflate(context, R.layout.collage_player_layout, this)
        pause.setOnClickListener { updateModel(null) }
    }

    /**
     * Creates the player lazily, and again after a release. Later calls reuse the same instance,
     * so its settings and resize mode are applied only when it is created.
     */
    private fun initPlayer() {
        if (player == null) {
            player = UriVideoPlayer(context)
            roundedPlayerView.player = player!!.player
            player!!.player.repeatMode = Player.REPEAT_MODE_ALL
            player!!.player.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
            // zoom the video to fill the cell
            roundedPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        }
    }

    /**
     * A view with a parent cannot be added to another group, so it is removed from its current
     * parent first. Passing the current parent does nothing.
     */
    fun attachTo(to: ViewGroup) {
        if (parent != to) {
            (parent as? ViewGroup)?.removeView(this)
            to.addView(this)
        }
    }

    fun releasePlayer() {
        // Both references are cleared, so the next updateModel builds a fresh player.
        roundedPlayerView.player?.release()
        roundedPlayerView.player = null
        player = null
    }

    fun stopPlayback() {
        player?.pause()
    }

    fun startPlayback() {
        player?.let {
            // Without a source, for example after clearModel, resuming is skipped and the player
            // stays paused.
            if (it.source != null) {
                it.play()
            }
        }
    }

    fun clearModel() {
        updateModel(null)
    }

    fun updateModel(model: CellModel?) {
        initPlayer()
        if (model == null) {
            this.model = null
            player!!.source = null
            player!!.pause()
            setGone()
        } else {
            this.model = model
            player!!.source =
                model.item.uri
            player!!.play()
            setVisible()
        }
        playingListener?.invoke(this.model)
    }

    fun setCornerRadius(radius: Float) {
        roundedPlayerView.cornerRadius = radius
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        CrashLogger.logMessage("draw")
    }
}
