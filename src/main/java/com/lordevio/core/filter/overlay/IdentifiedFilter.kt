package com.lordevio.core.filter.overlay

import android.graphics.Bitmap
import com.lordevio.core.filter.BaseEffect
import com.lordevio.ui.tools.editor.PreviewCache

/**
 * Draws over the whole frame the picture cached under id (a text's or a sticker's full-frame
 * rendering, which the editor puts in PreviewCache).
 */
class IdentifiedFilter(val id: String) : BaseEffect() {
    val bitmap: Bitmap? get() = PreviewCache.get(id)
}
