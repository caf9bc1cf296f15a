package app.ffmpeg.command2

import com.lordevio.core.ffmpeg.entity.FfmpegCommand.CommandType
import com.lordevio.core.mode.SwitchMode
import com.lordevio.core.mode.SwitchRecorder
import ffmpeg.baseArgs
import java.io.File

/**
 * Makes a video of the stop-motion frames, in name order, one video frame each, shown for
 * FRAME_DURATION_MS. The frames are listed in list.txt in the frames folder for ffmpeg's concat
 * reader.
 */
class StopMotionProcessor(
    output: String
) : TimedJob(outputPath = output) {

    private fun frames(): List<File> = SwitchRecorder.listFrames(SwitchMode.Stop.directory())

    override val duration: Long
        get() = frames().size * FRAME_DURATION_MS

    override val type: CommandType
        get() = CommandType.StopMotion

    override fun buildArgs(): Array<String> {
        val list = File(SwitchMode.Stop.directory(), LIST_NAME)
        val frames = frames()
        val seconds = formatDecimal(FRAME_DURATION_MS / 1000.0, 3)
        val text = StringBuilder()
        frames.forEach { frame ->
            text.append("file '").append(frame.path.replace("'", "'\\''")).append("'\n")
            text.append("duration ").append(seconds).append('\n')
        }
        list.writeText(text.toString())

        return mutableListOf<String>().apply {
            this += "-y"
            this += "-f"
            this += "concat"
            this += "-safe"
            this += "0"
            this += "-i"
            this += list.path
            this += baseArgs()
            // One video frame per captured frame.
            this += "-r"
            this += formatDecimal(1000.0 / FRAME_DURATION_MS, 3)
            // Frames may have odd sizes; the encoder needs even ones.
            this += "-vf"
            this += "scale=trunc(iw/2)*2:trunc(ih/2)*2"
            this += "-pix_fmt"
            this += "yuv420p"
            this += outputPath
        }.toTypedArray()
    }

    companion object {
        const val LIST_NAME = "list.txt"
        const val FRAME_DURATION_MS = 100L
    }
}
