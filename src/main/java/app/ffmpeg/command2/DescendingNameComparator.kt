/*
 * Sorts files from greater name to smaller. ConcatJob uses it when sortDescending is true.
 */
package app.ffmpeg.command2

import java.io.File
import java.util.Comparator

/**
 * Orders by name, greater first. Equal names return 0.
 */
internal object DescendingNameComparator : Comparator<File> {
    override fun compare(object1: File, object2: File): Int {
        return if (object1.name < object2.name) {
            1
        } else if (object1.name == object2.name) {
            0
        } else {
            -1
        }
    }
}
