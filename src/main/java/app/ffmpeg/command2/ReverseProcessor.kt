package app.ffmpeg.command2

import app.util.VideoMetadata
import com.lordevio.core.ffmpeg.entity.FfmpegCommand.CommandType
import ffmpeg.baseArgs

/**
 * Plays a clip backwards, picture and sound. ffmpeg's reverse filters hold the whole clip in
 * memory, so long videos are reversed segment by segment (type ReverseSegment, see
 * BatchReverseProcessor).
 */
class ReverseProcessor(
    input: String,
    output: String,
    override val type: CommandType = CommandType.Reverse
) : TimedJob(input, output) {

    override fun buildArgs(): Array<String> {
        val containsAudio = VideoMetadata.hasAudio(inputPath)
        return mutableListOf<String>().apply {
            this += "-y"
            this += "-i"
            this += inputPath
            this += "-vf"
            this += "reverse"
            if (containsAudio) {
                this += "-af"
                this += "areverse"
            }
            this += baseArgs()
            this += outputPath
        }.toTypedArray()
    }
}
