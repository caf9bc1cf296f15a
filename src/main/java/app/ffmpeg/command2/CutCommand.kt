/*
 * Builds an ffmpeg argument list that trims each segment of a SourceComposite from its own input
 * file and joins the pieces end to end with the concat filter. Segment i becomes input i, and its
 * trimmed streams get the labels v(i+1) and a(i+1). The concat step then reads those labels in
 * segment order. The audio decision made first controls three things at once: the filter text, the
 * concat audio count and the -map options, so they must change together.
 */
package app.ffmpeg.command2

import app.util.VideoMetadata
import com.lordevio.core.ffmpeg.entity.FfmpegCommand
import com.lordevio.ui.edit.player.SourceComposite
import ffmpeg.baseArgs
import ffmpeg.formatTime

class CutCommand(
    output: String,
    private val sources: SourceComposite
) : TimedJob(outputPath = output) {


    override fun buildArgs(): Array<String> {
        // Audio is used only when every segment has audio. One segment without it drops the
        // audio chain for all segments.
        val containsAudio = sources.segments.all { VideoMetadata.hasAudio(it.source.path!!) }

        val inputs = mutableListOf<String>()
        // Inputs are added in segment order, so the Nth segment is ffmpeg input N-1 and matches
        // the [index:v] and [index:a] references built below.
        sources.segments.forEach { s ->
            inputs += "-i"
            inputs += s.source.path!!
        }

        //region Building command
        val filter = StringBuilder()
        if (containsAudio) {
            sources.segments.forEachIndexed { index, s ->
                filter.append("[$index:v]trim=${s.startMs.formatTime()}:${s.endMs.formatTime()},setpts=(PTS-STARTPTS)[v${index + 1}];")
                filter.append("[$index:a]atrim=${s.startMs.formatTime()}:${s.endMs.formatTime()},asetpts=(PTS-STARTPTS)[a${index + 1}];")
            }
        } else {
            sources.segments.forEachIndexed { index, s ->
                filter.append("[$index:v]trim=${s.startMs.formatTime()}:${s.endMs.formatTime()},setpts=(PTS-STARTPTS)[v${index + 1}];")
            }
        }

        // For two segments with audio this builds [v1][a1][v2][a2]concat=n=2:v=1:a=1[outv][outa];
        // concat needs each video label directly followed by its audio label.
        val concatParams = StringBuilder()
        val inputCount = sources.segments.size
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

        // The order is: overwrite flag, all inputs, baseArgs, the filter graph, the output maps,
        // then the output path as the last argument.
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
        get() = FfmpegCommand.CommandType.Cut

}
