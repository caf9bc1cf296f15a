/*
 * Singleton AudioState reported when an uncached track has no download task, or its task is
 * neither waiting, running nor finished.
 */
package com.lordevio.ui.audio.library.entries

object AudioIdle : AudioState()
