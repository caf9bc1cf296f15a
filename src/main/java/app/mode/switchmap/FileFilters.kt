package app.mode.switchmap

import android.os.Environment
import java.io.File

object FileFilters {

    fun acceptAll(): (File) -> Boolean = { true }

    /**
     * The path as the user sees it: relative to the shared storage root when it lies there, e.g.
     * "Movies/Collage/video.mp4".
     */
    fun displayPath(path: String): String {
        val root = Environment.getExternalStorageDirectory().path
        return if (path.startsWith("$root/")) path.substring(root.length + 1) else path
    }
}
