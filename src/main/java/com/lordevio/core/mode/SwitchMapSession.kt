package com.lordevio.core.mode

import java.io.File

/**
 * The capture side of a stop-motion session: how many frames the folder holds, the last one, and
 * where the next frame goes.
 */
class SwitchMapSession(private val directory: File) {

    private var frames: List<File> = SwitchRecorder.listFrames(directory)
    private val source = FrameSource()

    /** Reads the folder again, e.g. after frames were taken or deleted. */
    fun refresh() {
        frames = SwitchRecorder.listFrames(directory)
    }

    fun count(): Int = frames.size

    /** The last frame taken, or null when there is none. */
    fun previewFile(): File? = frames.lastOrNull()

    fun frameSource(): FrameSource = source

    inner class FrameSource {
        private var lastIndex = 0

        /**
         * The file for the next frame, numbered after every frame in the folder and every file
         * handed out before, so two captures in flight never share a name.
         */
        fun load(): File {
            directory.mkdirs()
            val last = SwitchRecorder.listFrames(directory).lastOrNull()
            val index = maxOf(lastIndex, last?.let { SwitchRecorder.frameIndex(it) } ?: 0) + 1
            lastIndex = index
            return SwitchRecorder.frameFile(directory, index)
        }
    }
}
