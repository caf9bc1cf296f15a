/*
 * A job with input and output paths that reads the input's duration and takes a start and end from
 * it by ratio. toCommand calls computeSegmentTimes before buildArgs, so subclasses see durationMs
 * filled in. It then passes both paths into the FfmpegCommand.
 */
package app.ffmpeg.command2

import app.util.VideoMetadata
import com.lordevio.core.ffmpeg.entity.FfmpegCommand

@Suppress("UNUSED")
abstract class TimedJob(
        val inputPath: String = "",
        val outputPath: String = "",
        private val startRatio: Float = 0f,
        private val endRatio: Float = 1f
) : FfmpegJob() {

    var durationMs = 0L
        private set
    private var startMs = 0L
    private var endMs = 0L
    private var lengthMs = 0L

    fun computeSegmentTimes() {
        durationMs = VideoMetadata.getDuration(inputPath, 0L)
        formatTimeWithHundredths(durationMs)
        // For example, a 10000 ms input with ratios 0.2 and 0.9 gives start 2000, end 9000 and
        // length 7000.
        startMs = (durationMs * startRatio).toLong()
        endMs = (durationMs * endRatio).toLong()
        lengthMs = endMs - startMs
        formatTimeWithHundredths(lengthMs)
    }

    override fun toCommand(): FfmpegCommand {
        computeSegmentTimes()
        return FfmpegCommand(
                type,
                buildArgs(),
                duration,
                inputPath,
                outputPath,
                hasStepIndex,
                stepIndex,
                segmentProgress,
                segmentCount,
                parent = this
        )
    }

    override val duration: Long
        get() = durationMs
}
