package com.lordevio.ui.collage.widget.gesture

/** Receives a pan by the given pixels. */
interface OffsetListener {
    fun applyOffset(deltaX: Float, deltaY: Float)
}
