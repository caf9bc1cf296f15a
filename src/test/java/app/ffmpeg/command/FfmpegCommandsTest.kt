/*
 * Checks how FfmpegCommands.detectErrorType maps ffmpeg log lines to an FfmpegError. A disk-full
 * line gives MEMORY, a missing stop-motion list gives STOPMEMORY, and any other missing file gives
 * SAVE. Text it does not know, and null, give UNKNOWN.
 */
package app.ffmpeg.command

import com.lordevio.core.ffmpeg.entity.FfmpegError
import org.junit.Assert.assertEquals
import org.junit.Test

class FfmpegCommandsTest {

    @Test
    fun errorTypeIsTheFirstKnownMessageAmongTheLastTenLogLines() {
        assertEquals(FfmpegError.MEMORY, FfmpegCommands.detectErrorType(listOf("frame=1", "av_interleaved_write_frame(): No space left on device")))
        // the stop-motion list is told apart from any other missing file; case does not matter
        assertEquals(FfmpegError.STOPMEMORY, FfmpegCommands.detectErrorType(listOf("/data/stop/list.txt: No such file or directory")))
        assertEquals(FfmpegError.SAVE, FfmpegCommands.detectErrorType(listOf("/data/in.mp4: no such file or directory")))
        // The disk-full line is the eleventh from the end, outside the ten lines looked at, so the
        // result is UNKNOWN.
        assertEquals(FfmpegError.UNKNOWN, FfmpegCommands.detectErrorType(listOf("No space left on device") + List(10) { "frame=$it" }))
        assertEquals(FfmpegError.UNKNOWN, FfmpegCommands.detectErrorType(listOf("Invalid data found when processing input")))
        assertEquals(FfmpegError.UNKNOWN, FfmpegCommands.detectErrorType(null))
    }
}
