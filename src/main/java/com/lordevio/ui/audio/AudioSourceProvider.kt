package com.lordevio.ui.audio

import android.content.Context
import android.net.Uri
import app.log.CrashLogger
import com.lordevio.ui.edit.player.BaseVideoPlayer
import com.lordevio.ui.edit.player.MediaSourceFactory
import com.lordevio.ui.edit.player.Player
import com.lordevio.ui.edit.player.Player.PlayerListener
import com.lordevio.ui.edit.player.Player.PlayerState
import com.lordevio.ui.edit.player.ProgressUpdater
import com.lordevio.ui.edit.player.SourceHolder
import com.google.android.exoplayer2.source.MediaSource
import io.reactivex.Observable

class AudioSourceProvider(context: Context) : BaseVideoPlayer<String>(context) {

    val progressUpdater = ProgressUpdater(this)

    /** Live view of the current source and whether it plays; every state change emits it. */
    val sourceHolder: SourceHolder<String> = Player.PlayerDefaults.asDelegate(this)

    fun observeState(): Observable<SourceHolder<String>> {
        // Each subscriber registers its own listener, which is removed when the subscription is
        // cancelled. Player errors are emitted as a state, so this stream never signals an error.
        return Observable.create<SourceHolder<String>> { emitter ->
            val listener = object : PlayerListener<String> {
                override fun onStateChanged(state: PlayerState, source: String?, playing: Boolean) {
                    emitter.onNext(sourceHolder)
                }

                override fun onError(e: Exception) {
                    emitter.onNext(sourceHolder)
                    CrashLogger.logException(e)
                }
            }
            addListener(listener)
            emitter.setCancellable { removeListener(listener) }
        }
    }

    fun startDownload(url: String) {
        // The source is set before play. createMediaSource builds from source and returns
        // null while it is unset.
        source = url
        play()
    }

    /** A stopped preview no longer counts as playing (isPlayable), so a tap on its row plays it again. */
    override fun stop() {
        super.stop()
        pause()
    }

    override fun createMediaSource(): MediaSource? {
        return source?.let {
            MediaSourceFactory(context, appName, bandwidthMeter,
                    Uri.parse(it)).createMediaSource()
        }
    }

}
