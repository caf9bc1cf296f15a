package com.lordevio.core.mode

import app.mode.switchmap.Directory
import java.io.File

/**
 * A work mode with its own working folder. The mode switched to last is the current one; reset()
 * empties the current mode's intermediate folders. Stop-motion frames are the user's captures and
 * are never emptied here.
 */
enum class SwitchMode(
    private val folder: Directory.Folder,
    private val workFolders: List<Directory.Folder>
) {
    /** Stop motion: the captured frames, in name order. */
    Stop(Directory.Stop, emptyList()),

    /** Reversing a long video: its segments and their reversed copies. */
    Reverse(Directory.Reverse, listOf(Directory.Segment, Directory.Reverse));

    fun directory(): File = folder.directory()

    /** Makes the folder ready and switches to this mode; what the folder holds is kept. */
    fun prepare() {
        directory()
        switchTo()
    }

    fun switchTo() {
        current = this
    }

    /** The capture side of a stop-motion session over this mode's folder. */
    fun createSession(): SwitchMapSession = SwitchMapSession(directory())

    /** The frame list of this mode's folder, for review and deletes. */
    fun createRecorder(): SwitchRecorder = SwitchRecorder(directory())

    companion object {
        @Volatile
        var current: SwitchMode? = null
            private set

        /** Empties the current mode's intermediate folders. */
        fun reset() {
            current?.workFolders?.forEach { it.clear() }
        }

        /** Leaves the current mode. */
        fun stop() {
            current = null
        }

        /** Drops every mode's intermediate files and leaves the current mode, e.g. after a failure. */
        fun clear() {
            values().forEach { mode -> mode.workFolders.forEach { it.clear() } }
            current = null
        }
    }
}
