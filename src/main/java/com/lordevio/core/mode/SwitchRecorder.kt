package com.lordevio.core.mode

import java.io.File

/**
 * The frames of a stop-motion session, kept in one folder as frame_00001.jpg, frame_00002.jpg...
 * Name order is capture order, and save() keeps the numbers without gaps after a delete, so the
 * frames can be read as one numbered image sequence.
 */
class SwitchRecorder(private val directory: File) {

    fun getFrames(): List<File> = listFrames(directory)

    /** Renumbers the remaining frames from 1 in their current order. */
    fun save() {
        getFrames().forEachIndexed { index, file ->
            val target = frameFile(directory, index + 1)
            if (file != target) file.renameTo(target)
        }
    }

    fun discardAll() {
        getFrames().forEach { it.delete() }
    }

    companion object {
        private const val PREFIX = "frame_"
        private const val EXTENSION = ".jpg"

        fun frameFile(directory: File, index: Int): File =
            File(directory, PREFIX + String.format("%05d", index) + EXTENSION)

        fun listFrames(directory: File): List<File> =
            directory.listFiles { file -> isFrame(file) }?.sortedBy { it.name } ?: emptyList()

        fun frameIndex(file: File): Int =
            file.name.removePrefix(PREFIX).removeSuffix(EXTENSION).toIntOrNull() ?: 0

        private fun isFrame(file: File) =
            file.isFile && file.name.startsWith(PREFIX) && file.name.endsWith(EXTENSION)
    }
}
