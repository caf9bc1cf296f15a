/*
 * Sealed base for the track states that AudioTrack.getState returns, such as idle, loading and
 * finished.
 */
package com.lordevio.ui.audio.library.entries

sealed class AudioState
