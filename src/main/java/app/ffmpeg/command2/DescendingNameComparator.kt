package app.ffmpeg.command2

import java.io.File
import java.util.Comparator

/**
 * Orders by name, greater first. Equal names return -1, never 0.
 */
internal object DescendingNameComparator : Comparator<File> {
    override fun compare(object1: File, object2: File): Int {
        return if (object1.name < object2.name) {
            1
        } else {
            -1
        }
    }
}
