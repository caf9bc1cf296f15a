package com.lordevio.ui.tools.editor

import android.graphics.Bitmap
import java.util.concurrent.ConcurrentHashMap

/**
 * Rendered overlay previews (texts, stickers) by property id, drawn by EditorView at the video's
 * size and read by the overlay filter that puts them on the video.
 */
object PreviewCache {

    private val previews = ConcurrentHashMap<String, Bitmap>()

    /** Drops every preview before the editor renders its current overlays again. */
    fun clear() {
        previews.clear()
    }

    fun put(id: String, bitmap: Bitmap) {
        previews[id] = bitmap
    }

    fun get(id: String): Bitmap? = previews[id]
}
