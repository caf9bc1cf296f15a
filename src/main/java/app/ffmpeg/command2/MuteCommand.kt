/*
 * Builds arguments that copy a video with its sound silenced. The video passes through setpts=PTS.
 * If the input has audio, that audio is kept as a track at volume 0. The output pixel format is
 * set to yuv420p.
 */
package app.ffmpeg.command2

import app.util.VideoMetadata
import com.lordevio.core.ffmpeg.entity.FfmpegCommand
import ffmpeg.baseArgs

class MuteCommand(
    input: String,
    output: String
) : TimedJob(input, output) {

    override val duration: Long
        get() = durationMs
    override val type: FfmpegCommand.CommandType
        get() = FfmpegCommand.CommandType.Mute

    override fun buildArgs(): Array<String> {
        val containsAudio = VideoMetadata.hasAudio(inputPath)
        return mutableListOf<String>().apply {
            this += "-y"
            this += "-i"
            this += inputPath

            this += baseArgs()
            this += "-filter_complex"

            // Without audio no [outa] label is defined, which is why it is mapped only in the
            // audio case below.
            if (!containsAudio)
                this += "[0:v]setpts=PTS[out]"
            else
                this += "[0:v]setpts=PTS[out];[0:a]volume=0[outa]"

            this += "-map"
            this += "[out]"

            if (containsAudio) {
                this += "-map"
                this += "[outa]"
            }

            this += "-pix_fmt"
            this += "yuv420p"

            this += outputPath
        }.toTypedArray()
    }
}
