/*
 * Exposes a possibly null source together with whether it is loaded.
 */
package com.lordevio.ui.edit.player

interface SourceHolder<Source> {
    val isLoaded: Boolean
    val source: Source?
}
