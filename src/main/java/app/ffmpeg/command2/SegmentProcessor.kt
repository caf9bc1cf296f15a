package app.ffmpeg.command2

import app.mode.switchmap.Directory
import com.lordevio.core.ffmpeg.entity.FfmpegCommand.CommandType
import ffmpeg.baseArgs

/**
 * Cuts the input into parts of segmentSeconds each, named seg000.mp4, seg001.mp4, ... in the
 * Segment folder, so that name order is time order. The Segment and Reverse folders are emptied
 * first, since the next steps take every file they hold.
 */
class SegmentProcessor(
    input: String,
    private val segmentSeconds: Int
) : TimedJob(inputPath = input) {

    override val type: CommandType
        get() = CommandType.Segment

    override fun buildArgs(): Array<String> {
        Directory.Segment.clear()
        Directory.Reverse.clear()
        return mutableListOf<String>().apply {
            this += "-y"
            this += "-i"
            this += inputPath
            this += "-map"
            this += "0:v:0"
            this += "-map"
            this += "0:a:0?"
            this += baseArgs()
            // A key frame at every cut, so each part starts cleanly.
            this += "-force_key_frames"
            this += "expr:gte(t,n_forced*$segmentSeconds)"
            this += "-f"
            this += "segment"
            this += "-segment_time"
            this += segmentSeconds.toString()
            this += "-reset_timestamps"
            this += "1"
            this += "${Directory.Segment.directory().path}/seg%03d.mp4"
        }.toTypedArray()
    }
}
