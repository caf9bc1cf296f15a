package com.lordevio.ui.audio

import android.content.Context
import android.net.Uri
import com.lordevio.ui.edit.player.BaseVideoPlayer
import com.lordevio.ui.edit.player.MediaSourceFactory
import com.lordevio.ui.edit.player.ProgressUpdater
import com.lordevio.ui.edit.player.SourceHolder
import com.lordevio.ui.edit.player.PlayerListener
import com.lordevio.ui.edit.player.PlayerState
import com.google.android.exoplayer2.source.d0
import io.reactivex.Observable
import lib.core.android.tools.crash.CrashReporter

class AudioSourceProvider(context: Context) : BaseVideoPlayer<String>(context) {

    val stateHolder = ProgressUpdater(this)

    fun observeState(): Observable<SourceHolder<String>> {
        // Each subscriber registers its own listener, which is removed when the subscription is
        // cancelled. Player errors are emitted as progress, so this stream never signals an error.
        return Observable.create<SourceHolder<String>> { emitter ->
            val listener = object : PlayerListener<String> {
                override fun onStateChanged(state: PlayerState, source: String?, playing: Boolean) {
                    emitter.onNext(getProgress())
                }

                override fun onError(e: Exception?) {
                    emitter.onNext(getProgress())
                    if (e != null) {
                        CrashReporter.report(e)
                    }
                }
            }
            addListener(listener)
            emitter.setCancellable { removeListener(listener) }
        }
    }

    fun startDownload(url: String) {
        // The source is set before scheduleNext. createMediaSource builds from source and returns
        // null while it is unset.
        setSource(url)
        scheduleNext()
    }

    override fun createMediaSource(): d0? {
        return source?.let {
            MediaSourceFactory(context, appName, bandwidthMeter,
                    Uri.parse(it)).create()
        }
    }

}
