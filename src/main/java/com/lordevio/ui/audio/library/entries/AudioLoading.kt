/*
 * AudioState for a waiting or running download, carrying progress as a fraction; for example, 45
 * percent becomes 0.45.
 */
package com.lordevio.ui.audio.library.entries

data class AudioLoading(private val progress: Float) : AudioState()
