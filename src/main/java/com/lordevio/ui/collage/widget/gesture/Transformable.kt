package com.lordevio.ui.collage.widget.gesture

/** Something that can be zoomed: its current scale, and a way to set a new one. */
interface Transformable {
    var scale: Float

    fun applyScale(scale: Float)
}
