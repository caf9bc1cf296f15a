/*
 * Builds ffmpeg arguments that join several segments whose frame sizes may differ. First
 * outputSize finds one common frame size from every segment's size and rotation. Each video is
 * then scaled and padded to that size and trimmed to its segment. Audio is trimmed in step when
 * every segment has it, and concat joins all pieces in segment order. Segment i is input i and
 * yields the labels v(i+1) and a(i+1).
 */
package app.ffmpeg.command2

import android.graphics.Point
import app.util.VideoMetadata
import com.lordevio.core.ffmpeg.entity.FfmpegCommand
import com.lordevio.ui.App
import com.lordevio.ui.edit.player.SourceComposite
import ffmpeg.baseArgs
import ffmpeg.formatTime

class MergeCommand(
    output: String,
    private val sources: SourceComposite
) : TimedJob(outputPath = output) {

    override fun buildArgs(): Array<String> {
        // Audio is used only when every segment has audio. Otherwise no audio labels are
        // built or mapped.
        val containsAudio = sources.segments.all { VideoMetadata.hasAudio(it.source.path!!) }

        val inputs = mutableListOf<String>()
        sources.segments.forEach { s ->
            inputs += "-i"
            inputs += s.source.path!!
        }

        //region Building command
        val outputSizeStr = outputSize
        val filter = StringBuilder()
        if (containsAudio) {
            sources.segments.forEachIndexed { index, s ->
                filter.append("[${index}:v]scale=$outputSizeStr:force_original_aspect_ratio=decrease,pad=$outputSizeStr:(ow-iw)/2:(oh-ih)/2,setsar=1[ratio${index + 1}];[ratio${index + 1}]trim=${s.startMs.formatTime()}:${s.endMs.formatTime()},setpts=(PTS-STARTPTS)[v${index + 1}];")
                filter.append("[$index:a]atrim=${s.startMs.formatTime()}:${s.endMs.formatTime()},asetpts=(PTS-STARTPTS)[a${index + 1}];")
            }
        } else {
            sources.segments.forEachIndexed { index, s ->
                filter.append("[${index}:v]scale=$outputSizeStr:force_original_aspect_ratio=decrease,pad=$outputSizeStr:(ow-iw)/2:(oh-ih)/2,setsar=1[ratio${index + 1}];[ratio${index + 1}]trim=${s.startMs.formatTime()}:${s.endMs.formatTime()},setpts=(PTS-STARTPTS)[v${index + 1}];")
            }
        }

        val concatParams = StringBuilder()
        val inputCount = sources.segments.size
        // As in the cut job, concat needs each video label followed by its audio label; two
        // segments give [v1][a1][v2][a2]concat=n=2:v=1:a=1[outv][outa].
        if (containsAudio) {
            for (i in 0 until inputCount)
                concatParams.append("[v${i + 1}][a${i + 1}]")
            concatParams.append("concat=n=$inputCount:v=1:a=1[outv][outa]")
        } else {
            for (i in 0 until inputCount)
                concatParams.append("[v${i + 1}]")
            concatParams.append("concat=n=$inputCount:v=1:a=0[out]")
        }

        filter.append(concatParams)

        return mutableListOf<String>().apply {
            this += "-y"
            this += inputs
            this += baseArgs()
            this += "-filter_complex"
            this += filter.toString()

            if (containsAudio) {
                this += "-map"
                this += "[outv]"
                this += "-map"
                this += "[outa]"
            } else {
                this += "-map"
                this += "[out]"
            }

            this += outputPath
        }.toTypedArray()
    }

    override val duration: Long
        get() = sources.totalDurationMs

    override val type: FfmpegCommand.CommandType
        get() = FfmpegCommand.CommandType.Merge


    /**
     * The result is the largest width and largest height found across all segments, each taken
     * after rotation, as "W:H".
     */
    private val outputSize: String
        get() {
            val sizes = mutableListOf<Point>()
            sources.segments.forEach { s ->
                val pSize = VideoMetadata.getVideoSize(
                    App.getAppContext(),
                    s.source.uri
                )
                val rotation = VideoMetadata.getVideoRotation(
                    App.getAppContext(),
                    s.source.uri
                )
                // Rotated by 90 or 270 degrees: width and height swap
                if (rotation != 0 && rotation % 180 == 90) {
                    sizes.add(Point(pSize.y, pSize.x))
                } else {
                    sizes.add(pSize)
                }
            }

            var maxWidth = 0
            var maxHeight = 0
            sizes.forEach {
                if (it.x > maxWidth) maxWidth = it.x
                if (it.y > maxHeight) maxHeight = it.y
            }

            // Odd maxima are raised by one so both sides are even. For example, segments of
            // 1279x720 and 640x481 give maxima of 1279 and 720, which becomes "1280:720".
            if (maxWidth % 2 != 0) maxWidth += 1
            if (maxHeight % 2 != 0) maxHeight += 1

            // If no segment reports a non-zero size, or there are no segments, a maximum stays 0
            // and 1920:1080 is used instead.
            return if (maxWidth == 0 || maxHeight == 0) {
                "1920:1080"
            } else {
                "$maxWidth:$maxHeight"
            }
        }
}
