package com.lordevio.ui.audio.data

/**
 * Exposed by the app graph (AppGraph.audioPlayer()); built over the AudioSource.
 */
class AudioPlayer(val source: AudioSource)
