/*
 * Bundles a color, numeric id, title key and full track objects into one collection.
 */
package com.lordevio.ui.audio.library.entries

import androidx.annotation.Keep

@Keep
data class AudioCollection(
    val color: String,
    val id: Int,
    val title_key: String,
    val tracks: ArrayList<AudioTrack>
)
