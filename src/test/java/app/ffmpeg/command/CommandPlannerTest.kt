/*
 * Runs CommandPlanner and SpeedCommand on generated clips and executes each planned command with
 * the ffmpeg found on the machine's path. The tests check the order of steps, the progress split
 * across parts, and output durations. The queue must be driven in order: run a command, mark it
 * successful, then ask next() for the one after it.
 */
package app.ffmpeg.command

import android.net.Uri
import app.ffmpeg.command2.SpeedCommand
import app.log.TimeFormatter
import com.lordevio.core.ffmpeg.entity.FfmpegCommand
import com.lordevio.core.ffmpeg.entity.FfmpegCommand.CommandType.BatchReverse
import com.lordevio.core.ffmpeg.entity.FfmpegCommand.CommandType.ConcatSegment
import com.lordevio.core.ffmpeg.entity.FfmpegCommand.CommandType.Reverse
import com.lordevio.core.ffmpeg.entity.FfmpegCommand.CommandType.ReverseSegment
import com.lordevio.core.ffmpeg.entity.FfmpegCommand.CommandType.Segment
import com.lordevio.core.ffmpeg.entity.Quality
import com.lordevio.ui.edit.player.SourceComposite
import com.lordevio.ui.edit.player.property.SpeedMode
import com.lordevio.ui.edit.player.property.SpeedProperty
import com.lordevio.ui.router.Action
import com.lordevio.ui.router.Project
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.TestMedia
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CommandPlannerTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Device.useMediaFile makes the clip readable to the device's media framework before a reverse
     * Project is built over it.
     */
    private fun reverse(seconds: Int): Project {
        val clip = TestMedia.video(folder.root, "clip$seconds.mp4", seconds).also { Device.useMediaFile(it) }
        return Project(sources = SourceComposite(Uri.fromFile(clip)), type = Action.Reverse,
                processing = Project.ProcessingType.Reverse)
    }

    private fun run(command: FfmpegCommand) {
        // redirectErrorStream merges stderr into the stream read below, so the failure message
        // holds ffmpeg's own error text. Reading all of it before waitFor keeps the process from
        // blocking on a full pipe.
        val process = ProcessBuilder(listOf("ffmpeg", "-v", "error") + command.cmd).redirectErrorStream(true).start()
        val log = process.inputStream.bufferedReader().readText()
        // The test fails with the merged log whenever the exit code is not 0.
        assertEquals(log, 0, process.waitFor())
    }

    @Test
    fun reverseIsSplitAtTheSegmentLengthAndProgressSpansTheParts() {
        // A 4 s clip needs no split, so the plan is a single Reverse step.
        assertEquals(listOf(Reverse), CommandPlanner.plan(1, reverse(4)).builders.map { it.type })

        val queue = CommandPlanner.plan(2, reverse(9))
        assertEquals(listOf(Segment, BatchReverse, ConcatSegment), queue.builders.map { it.type })
        run(queue.commands[0])
        // BatchReverse is only expanded once the Segment command has succeeded and next() is
        // called, as the next list shows.
        queue.markSuccess(queue.commands[0])

        // 9 s in parts of 4 s: three parts, each reversed by a job of its own, all in the second of three steps
        val first = queue.next()!!
        assertEquals(listOf(Segment, ReverseSegment, ReverseSegment, ReverseSegment, ConcatSegment), queue.builders.map { it.type })
        assertEquals(3, queue.total)
        run(first)
        queue.markSuccess(first)
        val second = queue.next()!!
        // The second command handed out is the first ReverseSegment; it is set to 50 %.
        queue.setProgress(second, 50)
        val progress = queue.getProgress(second)!!
        // getProgress gives the step number and its percent: step 2 of 3, at 50.
        assertArrayEquals(arrayOf(2, 50), progress)
        // overall: a third for the cutting, half of the reversing
        assertEquals(50, TimeFormatter.computeSegmentOffset(progress[1], progress[0], queue.total))

        run(second)
        queue.markSuccess(second)
        // The third part is run and marked in one line; after it all three reversed parts exist.
        run(queue.next()!!.also { queue.markSuccess(it) })
        // The folder of the reversed outputs holds exactly three files, numbered from seg000.
        assertEquals(listOf("seg000.mp4", "seg001.mp4", "seg002.mp4"),
                File(second.outputPath!!).parentFile!!.list()!!.sorted())
        // the device's media framework reads the reversed parts as they are written
        File(second.outputPath!!).parentFile!!.listFiles()!!.forEach { Device.useMediaFile(it) }
        val concat = queue.next()!!
        assertEquals(ConcatSegment, concat.type)
        // The joined result must last 9 s, to within 200 ms.
        assertEquals(9000.0, concat.durationMs.toDouble(), 200.0)
    }

    @Test
    fun aSpeedUpKeepsSoundRecordedAt48kHzAsLongAsThePicture() {
        val clip = File(folder.root, "clip48.mp4")
        // The picture is copied while the sound is resampled to 48000 Hz; waitFor lets the file be
        // complete before it is used.
        ProcessBuilder("ffmpeg", "-v", "error", "-i", TestMedia.video(folder.root, "clip.mp4", 8).path, "-c:v", "copy",
                "-ar", "48000", clip.path).start().waitFor()
        Device.useMediaFile(clip)
        val fast = File(folder.root, "fast.mp4")
        run(SpeedCommand(clip.path, fast.path, listOf(SpeedProperty(SpeedMode.Fast, 2f)), Quality.HIGH).toCommand())
        // A 2x Fast speed-up of the 8 s clip must give 4 s, to within 0.15 s.
        assertEquals(4.0, TestMedia.duration(fast), 0.15)
    }
}
