/*
 * Supplies what audio item views need from their host: a container for their subscriptions, an
 * optional audio controller, and optional streams of download progress and selection events.
 */
package com.lordevio.ui.audio.widget

import com.lordevio.ui.audio.AudioSourceProvider
import com.lordevio.ui.edit.player.SourceHolder
import com.huxq17.download.core.DownloadInfo
import io.reactivex.Observable
import io.reactivex.internal.disposables.DisposableContainer

interface AudioWidgetDelegate {

    val disposables: DisposableContainer

    val audioController: AudioSourceProvider?

    val downloadProgress: Observable<DownloadInfo>?

    val selectionEvents: Observable<SourceHolder<String>>?

}
