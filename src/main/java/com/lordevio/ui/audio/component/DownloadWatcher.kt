package com.lordevio.ui.audio.component

import com.huxq17.download.DownloadListener
import com.huxq17.download.core.DownloadInfo
import com.lordevio.ui.audio.AudioPagerFragment
import io.reactivex.subjects.PublishSubject

/**
 * Forwards every download change to updates() (rows show their progress) and hands finished
 * downloads to the attached library screen, which then returns the file.
 */
class DownloadWatcher {

    private val updates = PublishSubject.create<DownloadInfo>()
    private var screen: AudioPagerFragment? = null

    private val listener = object : DownloadListener() {
        override fun onProgress(progress: Int) {
            downloadInfo?.let { updates.onNext(it) }
        }

        override fun onSuccess() {
            downloadInfo?.let { info ->
                updates.onNext(info)
                screen?.onDownloadFinished(info)
            }
        }

        override fun onFailed() {
            downloadInfo?.let { updates.onNext(it) }
        }
    }

    fun updates(): PublishSubject<DownloadInfo> = updates

    /** Starts listening to the downloader; calling it again changes nothing. */
    fun start() {
        listener.enable()
    }

    fun attach(fragment: AudioPagerFragment) {
        screen = fragment
        listener.enable()
    }

    fun detach() {
        screen = null
    }
}
