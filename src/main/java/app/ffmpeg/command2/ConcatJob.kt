package app.ffmpeg.command2

import app.util.VideoMetadata
import com.lordevio.core.ffmpeg.entity.FfmpegCommand.CommandType
import java.io.File
import java.util.ArrayList
import java.util.Arrays

/**
 * sortDescending=true orders segment names from greatest to smallest.
 */
class ConcatJob(
        input: String,
        output: String,
        private val dir: File,
        private val sortDescending: Boolean = true // true - back, false - forward
) : TimedJob(inputPath = input, outputPath = output) {

    // The input of a segment chain is never written; then the reversed parts give the length.
    override val duration: Long
        get() = if (durationMs > 0) durationMs else dir.listFiles()?.sumOf { VideoMetadata.getDuration(it.path, 0L) } ?: 0L

    override val type: CommandType
        get() = CommandType.ConcatSegment

    private fun sortFiles(directory: File, descending: Boolean): Array<File>? {

        //grab files
        val files = directory.listFiles()

        //create comparator
        val sortComparator =
                if (descending) DescendingNameComparator else AscendingNameComparator

        //sort when there is more than one file
        if (files != null && files.size > 1) Arrays.sort(files, sortComparator)

        return files
    }

    /**
     * dir must list at least one file, because first() throws on an empty array.
     */
    override fun buildArgs(): Array<String> {
        var sortedFiles: Array<File> = dir.listFiles() ?: emptyArray()
        // A single file needs no ordering.
        if (sortedFiles.size > 1) {
            sortedFiles = sortFiles(dir, sortDescending) ?: sortedFiles
        }

        val inputArgs = ArrayList<String>().apply {
            sortedFiles.forEach {
                add("-i")
                add(it.absolutePath)
            }
        }

        val filter = StringBuilder()
        val firstItem = sortedFiles.first()
        val firstPath = firstItem.absolutePath
        // Only the first file is probed, so every input is treated as having the same stream
        // layout.
        val hasAudio = VideoMetadata.hasAudio(firstPath)

        // With audio, each input feeds one video and one audio pad and concat emits [v][a].
        // Otherwise each input feeds its first stream.
        sortedFiles.forEachIndexed { index, _ ->
            if (hasAudio) {
                filter.append("[$index:v:0][$index:a:0]")
            } else {
                filter.append("[$index:0]")
            }
        }

        if (hasAudio) {
            filter.append("concat=n=${sortedFiles.size}:v=1:a=1[v][a]")
        } else {
            filter.append("concat=n=${sortedFiles.size}:v=1:a=0[out]")
        }

        val args = ArrayList<String>().apply {
            add("-y")
            addAll(inputArgs)
            addAll(videoEncodeArgs)
            add("-filter_complex")
            add(filter.toString())

            // Map labels must match the concat output labels above.
            if (hasAudio) {
                add("-map")
                add("[v]")
                add("-map")
                add("[a]")
            } else {
                add("-map")
                add("[out]")
            }
            add(outputPath)
        }

        return args.toTypedArray()
    }
}
