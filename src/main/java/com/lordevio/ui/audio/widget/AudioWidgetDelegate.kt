package com.lordevio.ui.audio.widget

import com.lordevio.ui.audio.AudioSourceProvider
import com.lordevio.ui.edit.player.SourceHolder
import com.huxq17.download.h.c
import m.b.h_2
import m.b.u.a.b

/**
 * Shared state that both audio adapters hand to every row view they create.
 */
interface AudioWidgetDelegate {

    val player: b

    val audioController: AudioSourceProvider

    val downloadProgress: h_2<c>

    val selectionEvents: h_2<SourceHolder<String>>

}
