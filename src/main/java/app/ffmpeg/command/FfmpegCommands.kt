/*
 * Builds text descriptions of an ffmpeg job for logging and sorts failures into error types from
 * ffmpeg output. describeJob joins several parts with ", ": the last ten log lines, the command's
 * type, percent and arguments, metadata of the input read through MediaMetadataRetriever, and the
 * input size with the free space of the Lordevio directory. detectErrorType scans the same last
 * ten lines for the first FfmpegError whose message appears, ignoring case. The helpers return an
 * empty string or -1 when a path is null or a probe throws, so one failed probe does not stop the
 * description.
 */
package app.ffmpeg.command

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import app.log.TimeFormatter
import app.mode.switchmap.Directory
import app.util.getIntMetadata
import app.util.getLongMetadata
import com.lordevio.core.ffmpeg.entity.FfmpegCommand
import com.lordevio.core.ffmpeg.entity.FfmpegError
import java.io.File

@Suppress("UNUSED")
object FfmpegCommands {

    fun describeCommand(command: FfmpegCommand): String =
            "t: ${command.type}, p: ${command.percent}, cmd: ${command.cmd.joinToString(" ")}"

    private fun formatLog(logs: List<String>?): String {
        if (logs == null) return ""
        // Only the last 10 lines are kept. For example, 25 lines give subList(15, 25).
        val logsString = (if (logs.size > 10) logs.subList(logs.size - 10, logs.size) else logs).joinToString(" ")
        return "log:\n$logsString"
    }

    /**
     * Returns -1 for a null path or when File throws, and buildReport reads -1 as "leave this part
     * out".
     */
    private fun freeSpace(path: String?): Long {
        return if (path != null) {
            try {
                File(path).freeSpace
            } catch (e: Exception) {
                -1L
            }
        } else -1L
    }

    private fun fileLength(path: String?): Long {
        return if (path != null) {
            try {
                File(path).length()
            } catch (e: Exception) {
                -1L
            }
        } else -1L
    }

    private fun buildReport(filePath: String?, dirPath: String?): String {
        val report = StringBuilder()
        val freeSpace = freeSpace(dirPath)
        val fileSize = fileLength(filePath)
        // For example, size 1000 with unknown free space gives "size: 1000", and both unknown give
        // "".
        if (fileSize != -1L) report.append("size: $fileSize")
        if (freeSpace != -1L) {
            if (report.isNotEmpty()) report.append(", ")
            report.append("empty: $freeSpace")
        }
        return report.toString()
    }

    private fun readMediaInfo(context: Context, path: String?): String {
        if (path == null) return ""
        val retriever = MediaMetadataRetriever()
        val info = try {
            val uri = Uri.fromFile(File(path))
            retriever.setDataSource(context, uri)
            val duration = retriever.getLongMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            val width = retriever.getIntMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            val height = retriever.getIntMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
            val hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) == "yes"
            "t: ${TimeFormatter.formatDuration(duration)}, s: ${width}x$height, a: $hasAudio"
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            // Runs on success and on failure, so the retriever is released even when setDataSource
            // throws.
            retriever.release()
        }
        return info ?: ""
    }

    /**
     * Parts are joined with ", " even when they are empty, so a missing part leaves an empty slot
     * between commas.
     */
    fun describeJob(context: Context, command: FfmpegCommand, logs: List<String>?): String =
            formatLog(logs) +
                    ", ${describeCommand(command)}" +
                    ", ${readMediaInfo(context, command.inputPath)}" +
                    ", ${buildReport(command.inputPath, Directory.Lordevio.path())}"


    fun detectErrorType(logs: List<String>?): FfmpegError {
        if (logs == null) return FfmpegError.UNKNOWN
        val codes = if (logs.size > 10) logs.subList(logs.size - 10, logs.size) else logs
        val data = codes.joinToString(" ")
        // Types are checked in declaration order, so when several messages appear the earliest
        // declared type wins.
        for (errorType in FfmpegError.values()) {
            if (data.indexOf(errorType.message, ignoreCase = true) >= 0)
                return errorType
        }
        return FfmpegError.UNKNOWN
    }

}
