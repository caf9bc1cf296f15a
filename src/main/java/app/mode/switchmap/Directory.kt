package app.mode.switchmap

import android.os.Environment
import com.lordevio.ui.App
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

/**
 * The app's folders. Working folders (temp, reverse segments, collage frame, voice records,
 * stop-motion frames) live in the app's own storage under Lordevio; export results, which the user
 * keeps, go to the public Movies/Pictures folders.
 */
object Directory {

    private val sequence = AtomicInteger()

    /** Unique within the run, so that files named in the same millisecond still differ. */
    private fun stamp() = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date()) + "_" + sequence.incrementAndGet()

    private fun ensure(directory: File): File = directory.apply { mkdirs() }

    /** The app's root folder; each working folder below is created inside it on first use. */
    object Lordevio {
        fun directory(): File {
            val context = App.getAppContext()
            return ensure(File(context.getExternalFilesDir(null) ?: context.filesDir, "Lordevio"))
        }

        fun path(): String = directory().path
    }

    /** A working folder under [Lordevio]; [clear] empties it. */
    open class Folder(private val name: String) {
        fun directory(): File = ensure(File(Lordevio.directory(), name))

        fun clear() {
            directory().listFiles()?.forEach { it.deleteRecursively() }
        }

        fun newFile(extension: String): File = File(directory(), "${name}_${stamp()}$extension")
    }

    /** Intermediate results of a multi-step export. */
    object Temp : Folder("temp")

    /** Results of an export: the public video folder, where the result screen says they are saved. */
    object Output {
        fun directory(): File = Public.videoDirectory()
    }

    /** Parts of a long video cut for reversing, and their reversed copies. */
    object Segment : Folder("segment")

    object Reverse : Folder("reverse")

    /** The collage's frame image that is laid over the videos. */
    object Collage : Folder("collage") {
        fun imageFile(): File = File(directory(), "frame.png")
    }

    /** Voice-over recordings. */
    object Record : Folder("record") {
        fun prepare() {
            directory()
        }

        fun createFile(): File? = try {
            newFile(".m4a").apply { createNewFile() }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /** Frames taken in stop motion. */
    object Stop : Folder("stop")

    /** Export results end with this suffix until they are renamed as final. */
    object Editing {
        fun fileSuffix(): String = "_edit.mp4"
    }

    /** The public folders the user's results are kept in. */
    object Public {
        fun videoDirectory(): File =
            ensure(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Collage"))

        private fun imageDirectory(): File =
            ensure(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Collage"))

        /** A new still collage image. */
        fun file(): File = File(imageDirectory(), "collage_${stamp()}.jpg")

        /** A new video, e.g. for the camera to record into. */
        fun newVideoFile(): File = File(videoDirectory(), "video_${stamp()}.mp4")
    }

    fun tempFile(): String = Temp.newFile(".mp4").path

    fun outputFile(): String = File(Output.directory(), "video_${stamp()}${Editing.fileSuffix()}").path
}
