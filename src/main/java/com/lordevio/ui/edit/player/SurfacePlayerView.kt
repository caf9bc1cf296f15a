/*
 * Shows edit playback on an EPlayerView surface inside an aspect-ratio frame, switches GL effects
 * on that surface, and tints the background toward a colour taken from each new source. It
 * replaces the base attachment: the surface receives the ExoPlayer, and a video listener keeps the
 * frame's aspect ratio in step with the video. Effects follow a save/restore pair, and effect
 * times are derived from progress fractions and the duration divided by 1000 to give seconds.
 */
package com.lordevio.ui.edit.player

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.lordevio.core.filter.BaseEffect
import com.lordevio.core.filter.EPlayerView
import com.lordevio.core.filter.FilterItem
import com.lordevio.core.filter.filters.delegate.Timed
import com.lordevio.ui.edit.player.property.RangedFilter
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.video.VideoListener
import photo.and.video.collage.R

class SurfacePlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BasePlayerView(context, attrs, defStyleAttr) {
    /**
     * The effect last set by setFilter or restoreFilter; applyFilterRange leaves it unchanged, so
     * the surface can show a ranged copy while this still holds the base effect.
     */
    private var filter: BaseEffect? = null
    private var savedFilter: BaseEffect? = null
    override val layoutId: Int
        get() = R.layout.v2_layout_player

    var selected: FilterItem? = null

    /**
     * ArgbEvaluator blends each colour channel over 350 ms, and every frame sets the background.
     */
    private fun animateBackgroundColor(startColor: Int, endColor: Int) {
        val animator = ValueAnimator
            .ofObject(ArgbEvaluator(), startColor, endColor)
            .apply {
                duration = 350
            }
        animator
            .addUpdateListener {
                val color = it.animatedValue as Int
                setBackgroundColor(color)
            }
        animator.start()
    }

    /**
     * For example a duration of 8000 and a fraction of 0.25 give 8000 * 0.25 / 1000 = 2.0.
     */
    private fun fractionToSeconds(fraction: Float) = duration * fraction / 1000f

    val currentPosition
        get() = fractionToSeconds(player.progress)

    override fun attachPlayer() {
        // The layout must contain R.id.surface; a null lookup throws here.
        findViewById<EPlayerView>(R.id.surface).setExoPlayer(player.exoPlayer)
        player.exoPlayer
            .addVideoListener(object : VideoListener {
                override fun onRenderedFirstFrame() = Unit

                override fun onVideoSizeChanged(
                    width: Int,
                    height: Int,
                    unappliedRotationDegrees: Int,
                    pixelWidthHeightRatio: Float
                ) {
                    // 1920 by 1080 with a pixel ratio of 1 gives about 1.78; a zero height falls
                    // back to 1 instead of an infinite or NaN ratio.
                    val aspect = if (height == 0) 1f else (width * pixelWidthHeightRatio) / height
                    findViewById<AspectRatioFrameLayout>(R.id.wrapper)
                        ?.setAspectRatio(aspect)
                }
            })
    }

    override fun resumePlayback() {
        super.resumePlayback()
        findViewById<EPlayerView>(R.id.surface).onResume()
        // An ended clip is rewound but not started, so the next play begins from the start.
        if (player.state == Player.PlayerState.ENDED) {
            player.seekTo(0f)
        }
    }

    /**
     * Clears the selected range and puts the saved effect back on the surface.
     */
    fun restoreFilter() {
        selected = null
        filter = savedFilter
        findViewById<EPlayerView>(R.id.surface).setGlFilter(savedFilter)
    }

    fun setFilter(filter: BaseEffect?) {
        // Skips the surface call when the same effect is set again.
        if (this.filter != filter) {
            this.filter = filter
            findViewById<EPlayerView>(R.id.surface).setGlFilter(filter)
        }
    }

    fun setSource(uri: Uri) {
        setSource(SourceComposite(uri))
    }

    fun saveFilter() {
        savedFilter = filter
    }

    fun applyFilterRange(filterRange: FilterItem) {
        // The range is remembered in selected, and only the surface gets the ranged copy.
        this.selected = filterRange
        // The current filter must be a RangedFilter, otherwise the cast throws; a null filter
        // throws too.
        findViewById<EPlayerView>(R.id.surface).setGlFilter((filter as RangedFilter).withRange(filterRange))
    }

    fun applyFilterProgress(progress: Float) {
        // Reads the effect back from the surface, so a ranged copy set by applyFilterRange is the
        // one that receives the time.
        val filter = findViewById<EPlayerView>(R.id.surface).getGlFilter()
        // Only a Timed filter takes a time; any other effect ignores the progress.
        if (filter is Timed) {
            filter.setTime(fractionToSeconds(progress))
        }
    }

    fun setSource(path: String) {
        val uri = Uri.parse(path)
        setSource(uri)
    }

    override fun setSource(sourceComposite: SourceComposite) {
        super.setSource(sourceComposite)

        // The colour animation always starts from this default colour, not from the current
        // background.
        val startColor = ContextCompat.getColor(context, R.color.edit_player_back)
        DominantColorExtractor.extractDominantColor(context, sourceComposite, startColor) {
            animateBackgroundColor(startColor, it)
        }
    }
}
