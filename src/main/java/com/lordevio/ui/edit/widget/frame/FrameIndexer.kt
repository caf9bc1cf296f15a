package com.lordevio.ui.edit.widget.frame

object FrameIndexer {

    /**
     * Index of the sector whose time span holds the frame's start, or -1.
     */
    fun indexOf(frame: FrameModel, sectors: List<FrameModel>?): Int =
        sectors?.indexOfFirst { frame.startMs >= it.startMs && frame.startMs < it.endMs } ?: -1

    /**
     * The length of the strip in pixels: the range a scroll over these frames covers.
     */
    fun stripLength(frames: List<FrameModel>?): Int = frames?.lastOrNull()?.right ?: 0
}
