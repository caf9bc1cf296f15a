/*
 * Orders files by name with String comparison, smaller name first. Equal names return 0.
 */
package app.ffmpeg.command2

import java.io.File
import java.util.Comparator

internal object AscendingNameComparator : Comparator<File> {
    override fun compare(object1: File, object2: File): Int {
        return if (object1.name > object2.name) {
            1
        } else if (object1.name == object2.name) {
            0
        } else {
            -1
        }
    }
}
