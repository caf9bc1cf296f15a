/*
 * Singleton AudioState reported when a track is cached or its download has finished.
 */
package com.lordevio.ui.audio.library.entries

object AudioFinished : AudioState()
