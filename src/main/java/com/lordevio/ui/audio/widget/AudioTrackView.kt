/*
 * Shows one audio library row: title, artist and cover for an AudioTrack and, while that track is
 * the controller's loaded source, an animated wave, a seek bar and a time bubble. Assigning entry
 * rebinds the text, the cover and the cached styling, then works out playback again from the
 * delegate's source holder. Assigning delegate subscribes to its selection events, which switch
 * the row between playing and stopped, and to download progress for this row's URL. While playing,
 * the row is a progress listener, so onProgress moves the seek bar, and the user's drags on the
 * bar seek the controller by fraction. Detaching drops the click, the listener and the streams,
 * and attaching restores them.
 */
package com.lordevio.ui.audio.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.util.addTo
import app.util.dimView
import app.util.setGone
import app.util.setInvisible
import app.util.setVisible
import app.util.undimView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.lordevio.ui.audio.library.entries.AudioEntry
import com.lordevio.ui.audio.library.entries.AudioState
import com.lordevio.ui.audio.library.entries.AudioTrack
import com.lordevio.ui.base.util.dimenInt
import com.lordevio.ui.edit.player.Player
import com.lordevio.ui.edit.player.ProgressUpdater
import com.lordevio.ui.edit.player.SourceHolder
import com.huxq17.download.core.DownloadInfo
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import photo.and.video.collage.R

class AudioTrackView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener,
        ProgressUpdater.ProgressListener {

    /**
     * Rebinds on every assignment, even when the same object is set again, so reassigning it reads
     * its current fields again.
     */
    var entry: AudioTrack? = null
        set(value) {
            if (field != value) {
                field = value
            }
            bindEntry()
        }

    var onTrackClickListener: ((AudioTrack) -> Unit)? = null
    private val subscriptions = CompositeDisposable()
    /**
     * Corner radius in pixels for the RoundedCorners transform in loadCover.
     */
    private val coverRadius = dimenInt(getContext(), R.dimen.library_cover_radius)

    init {
        // Inflation must come first, because every later step finds child views by id inside this
        // layout.
        inflateLayout()
        readAttributes(context, attrs, defStyleAttr)
        bindEntry()
        updateStatus()
    }

    private fun inflateLayout() {
        View.inflate(context, R.layout.audio_track_layout, this)
    }

    private fun readAttributes(
            context: Context,
            attrs: AttributeSet?,
            defStyle: Int
    ) {
        if (attrs == null) {
            return
        }
        val ta = context.theme.obtainStyledAttributes(
                attrs, R.styleable.AudioTrackView, defStyle, 0
        )
        try {
            ta.getString(R.styleable.AudioTrackView_audioArtist)?.let { setArtist(it) }
            ta.getString(R.styleable.AudioTrackView_audioTitle)?.let { setTitle(it) }
            ta.getResourceId(R.styleable.AudioTrackView_audioCover, 0)
                    .takeIf { it != 0 }
                    ?.let { findViewById<AppCompatImageView>(R.id.cover).setImageResource(it) }
        } finally {
            ta.recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Clicks are bound while attached and dropped on detach, together with the progress
        // listener and the delegate's streams, which are taken up again here with the current
        // playback.
        bindRippleClick()
        // The composite is empty after a detach has cleared it, or when no delegate has subscribed
        // yet. A non-empty one means subscribeDelegate already ran from the delegate setter, so
        // this avoids subscribing twice.
        if (subscriptions.size() == 0) {
            subscribeDelegate()
            updatePlayback()
        }
    }

    private fun bindRippleClick() {
        findViewById<View>(R.id.ripple).setOnClickListener(this)
    }

    private fun unbindRippleClick() {
        findViewById<View>(R.id.ripple).setOnClickListener(null)
        // Also stops progress updates, so a detached row no longer moves its seek bar.
        delegate?.audioController?.progressUpdater?.removeListener(this)
    }

    override fun onClick(v: View) {
        // Does nothing when no listener is set or no track is bound; otherwise passes the bound
        // track to the listener.
        entry?.let(onTrackClickListener ?: return)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        unbindRippleClick()
        subscriptions.clear()
    }

    private fun updateCover(isPlaying: Boolean, isAnimate: Boolean) {
        // Only the playing flag reaches the views: playing means not stopped.
        updateWaveAndCover(!isPlaying)
    }

    private fun bindEntry() {
        val entry = entry?.entry
        if (entry != null) {
            setArtist(entry.artist)
            setTitle(entry.title)
            loadCover(entry.artwork)
            // Cached tracks show the artist, a faint divider at alpha 0.05 and a tinted wave
            // backdrop. Uncached ones blank the artist, keep the divider at 0.2 and clear the wave
            // backdrop.
            if (this.entry?.cached == true) {
                setArtist(entry.artist)
                findViewById<View>(R.id.line).alpha = 0.05f
                findViewById<WaveMusicView>(R.id.wave).setBackgroundColor(ContextCompat.getColor(context, R.color.black_alpha_40))
            } else {
                setArtist("")
                findViewById<View>(R.id.line).alpha = 0.2f
                findViewById<WaveMusicView>(R.id.wave).setBackgroundColor(Color.TRANSPARENT)
            }
        } else {
            setArtist("")
            setTitle("")
            loadCover(null)
        }
        // Playback and status are worked out again, because the new track may or may not be the
        // controller's loaded source.
        updatePlayback()
        updateStatus()

        // Rebuilt on each bind so the bubble uses the new track's duration, or 0 when no track is
        // bound.
        setupSeekBubble(entry)
    }

    fun setStatus(status: AudioState?) {
    }

    private fun updateStatus() {
        setStatus(entry?.getState())
    }

    private fun updatePlayback(sourceHolder: SourceHolder<String>? = null, isForcePlaying: Boolean = false) {
        (sourceHolder ?: delegate?.audioController?.sourceHolder)?.let {
            val remoteUrl = entry?.getRemoteUrl()
            val localUrl = entry?.getLocalPath()
            val source = it.source
            // The row counts as playing only when the holder has loaded a source equal to this
            // track's remote URL or local path. For example, a loaded holder whose source is the
            // local path counts, and an unloaded holder never does.
            val hasSource = source != null && (source == remoteUrl || source == localUrl)
            val isPlaying = it.isLoaded && hasSource
            if (isPlaying) {
                findViewById<WaveMusicView>(R.id.wave).playingState = Player.PlayerState.READY
                updateCover(true, isForcePlaying)
                findViewById<View>(R.id.line).setInvisible()
                // Playing: the wave animates, the divider hides, the seek bar appears dimmed, and
                // the row starts receiving progress.
                findViewById<IndicatorSeekBar>(R.id.seek).dimView()
                findViewById<IndicatorSeekBar>(R.id.seek).setVisible()
                delegate?.audioController?.progressUpdater?.addListener(this)
            } else {
                // Stopped: the seek bar is hidden and reset to 0 so a later play starts from an
                // empty bar, and progress updates are dropped.
                updateCover(false, isForcePlaying)
                findViewById<View>(R.id.line).setVisible()
                findViewById<IndicatorSeekBar>(R.id.seek).undimView()
                findViewById<IndicatorSeekBar>(R.id.seek).setInvisible()
                findViewById<IndicatorSeekBar>(R.id.seek).setProgress(0f)
                delegate?.audioController?.progressUpdater?.removeListener(this)
            }
        }
    }

    private fun setupSeekBubble(entry: AudioEntry?) {
        val bubbleView = BubbleSeekView(context)
        bubbleView.duration = entry?.duration?.toLong() ?: 0L
        findViewById<IndicatorSeekBar>(R.id.seek).indicator.setContentView(
            bubbleView, bubbleView.findViewById<BubbleTextView>(R.id.bubbleText)
        )
        findViewById<IndicatorSeekBar>(R.id.seek).setOnSeekChangeListener(object : OnSeekChangeListener {
            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {}

            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) {}

            override fun onSeeking(seekParams: SeekParams) {
                if (seekParams.fromUser) {
                    // Seek bar progress runs from 0 to 100, as onProgress writes it, so it is
                    // divided down to a fraction: 25 becomes 0.25. Only user drags seek the
                    // controller.
                    delegate?.audioController?.seekToFraction(seekParams.progressFloat / 100f)
                }
            }
        })
    }

    /**
     * When not stopped, the wave takes the cover's place: uncached tracks hide the cover, and
     * cached ones reload the artwork without the music icon as placeholder and make the cover
     * unclickable. When stopped, this is reversed and the wave is hidden.
     */
    private fun updateWaveAndCover(isStopped: Boolean) {
        if (!isStopped) {
            if (entry?.cached == false) {
                findViewById<AppCompatImageView>(R.id.cover).setGone()
            } else {
                loadCover(entry?.entry?.artwork, 0)
                findViewById<ImageView>(R.id.cover).isClickable = false
            }
            findViewById<WaveMusicView>(R.id.wave).setVisible()
        } else {
            if (entry?.cached == false) {
                findViewById<AppCompatImageView>(R.id.cover).setVisible()
            } else {
                loadCover(entry?.entry?.artwork)
                findViewById<ImageView>(R.id.cover).isClickable = true
            }
            findViewById<WaveMusicView>(R.id.wave).setGone()
        }
    }

    fun setArtist(artist: String?) {
        findViewById<TextView>(R.id.artist).text = artist
    }

    fun setTitle(title: String?) {
        findViewById<TextView>(R.id.title).text = title
    }

    private fun setDownloadInfo(info: DownloadInfo) {
        // Stores the latest download info on the bound track as its task; does nothing when no
        // track is bound.
        entry?.let { it.task = info }
    }

    fun loadCover(url: String?, placeholder: Int = R.drawable.ic_music) {
        // A null URL only sets the placeholder resource and leaves the cover's visibility as it
        // is, so a cover hidden by updateWaveAndCover stays hidden.
        if (url == null) {
            findViewById<AppCompatImageView>(R.id.cover).setImageResource(placeholder)
            return
        } else {
            findViewById<AppCompatImageView>(R.id.cover).setVisible()
        }
        val transaction = DrawableCrossFadeFactory.Builder()
                .setCrossFadeEnabled(true)
                .build()
        // The image is center-cropped first and then rounded, so the rounding applies to the
        // cropped image. The placeholder is also shown if loading fails.
        val requestOptions = RequestOptions
                .bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(coverRadius))).apply {
                    this.placeholder(placeholder)
                    this.error(placeholder)
                }

        Glide.with(context)
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade(transaction))
                .apply(requestOptions)
                .into(findViewById<AppCompatImageView>(R.id.cover))
    }

    fun subscribeDelegate() {
        delegate?.let {
            // The row's streams are also released with the delegate's container.
            subscriptions.addTo(it.disposables)
            // Selection events carry the new source holder and force a playback update. On error,
            // the row falls back to the controller's own holder.
            it.selectionEvents?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
                    { updatePlayback(it, true) },
                    { updatePlayback(isForcePlaying = true); it.printStackTrace() }
            )?.addTo(subscriptions)
            // The filter reads the bound track's URL at each emission, so changing entry retargets
            // this stream without subscribing again.
            it.downloadProgress?.filter { p -> p.id == this.entry?.entry?.url }
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe({ info ->
                        setDownloadInfo(info)
                        updateStatus()
                    }, { updateStatus(); it.printStackTrace() })?.addTo(subscriptions)
        }
    }

    var delegate: AudioWidgetDelegate? = null
        set(value) {
            // Subscribes only when the delegate actually changes, so setting the same delegate
            // again does not duplicate the streams.
            if (field != value) {
                field = value
                subscribeDelegate()
            }
        }

    override fun onProgress(progress: Float) {
        // progress is a fraction scaled to the seek bar's 0 to 100 range, so 0.4 becomes 40. Zero
        // is skipped, which keeps the reset made in updatePlayback.
        if (progress > 0) {
            findViewById<IndicatorSeekBar>(R.id.seek).setProgress(progress * 100)
        }
        if (progress >= 1) {
            // At the end of the track the wave switches to BUFFERING, which draws static bars and
            // stops scheduling frames.
            findViewById<WaveMusicView>(R.id.wave).playingState = Player.PlayerState.BUFFERING
        }
    }
}
