package com.lordevio.ui.audio.component

/**
 * Process-wide parts of the music library (App.getAudioComponent()): the download watcher shared by
 * every library screen.
 */
class AudioComponent {

    private val downloadWatcher = DownloadWatcher()

    fun downloadWatcher(): DownloadWatcher = downloadWatcher
}
