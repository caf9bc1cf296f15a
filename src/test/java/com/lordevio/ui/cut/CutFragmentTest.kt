package com.lordevio.ui.cut

import android.net.Uri
import android.view.View
import com.lordevio.ui.cut.widget.CutSeekView
import com.lordevio.ui.edit.player.SourceComposite
import com.lordevio.ui.edit.player.SurfacePlayerView
import com.lordevio.ui.main.EditScreens
import com.lordevio.ui.main.MainActivity
import com.lordevio.ui.router.Action
import com.lordevio.ui.router.Project
import com.lordevio.ui.speed.SpeedFragment
import com.lordevio.ui.tools.ToolsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import photo.and.video.collage.R
import testing.TestMedia
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CutFragmentTest {

    @get:Rule
    val folder = TemporaryFolder()

    /** The cut screen as the router opens it for a video picked in the gallery. */
    private fun openCut(seconds: Int, type: Action): Pair<MainActivity, CutFragment> {
        val video = TestMedia.video(folder.root, "clip.mp4", seconds)
        Device.useMediaFile(video)
        val activity = EditScreens.start()
        activity.router().onProjectSelected(Project(SourceComposite(Uri.fromFile(video)), type = type))
        EditScreens.idle()
        return activity to EditScreens.screen(activity) as CutFragment
    }

    private fun CutFragment.seek() = requireView().findViewById<CutSeekView>(R.id.seek)

    /** Cuts at the time under the playhead. */
    private fun CutFragment.cutAt(ms: Long) {
        seek().position = ms
        requireView().findViewById<View>(R.id.cut).performClick()
        EditScreens.idle()
    }

    /** The last tile of each segment: the one with the close cross. */
    private fun CutFragment.segmentEnds() = seek().currentFrames()!!.filter { it.isLast }

    private fun CutFragment.tap(id: Int) {
        requireView().findViewById<View>(id).performClick()
        EditScreens.idle()
    }

    /** Cut → Speed → tools: the middle second of four cut out, then all that is left sped up twice. */
    @Test
    fun cuttingTheMiddleSecondOutOfFourGivesThreeSecondsAndFastHalvesThem() {
        val (activity, cut) = openCut(4, Action.Fast)
        cut.cutAt(1000)
        cut.cutAt(2000)
        cut.seek().removeListener!!(cut.segmentEnds()[1])
        EditScreens.idle()
        cut.tap(R.id.actionNext)
        Device.waitFor { EditScreens.screen(activity) is SpeedFragment }
        val result = File((EditScreens.screen(activity) as SpeedFragment).project!!.cutResult!!.path!!)
        assertEquals(3.0, TestMedia.duration(result), 0.15)
        assertEquals(1.5, TestMedia.duration(EditScreens.speedUpAll(activity)), 0.2)
    }

    @Test
    fun aRemovedSegmentMovesThePlayheadByItsLengthAndUndoRedoWalkTheCuts() {
        val (_, cut) = openCut(4, Action.Slow)
        val player = cut.requireView().findViewById<SurfacePlayerView>(R.id.player).player
        // nothing to undo yet: the button shakes
        cut.requireView().findViewById<View>(R.id.undo).performClick()
        assertNotNull(cut.requireView().findViewById<View>(R.id.undo).animation)
        cut.cutAt(1000)
        cut.cutAt(3000)
        assertEquals(View.VISIBLE, cut.requireView().findViewById<View>(R.id.hintDelete).visibility)
        val (first, middle) = cut.segmentEnds()
        val length = middle.endMs - first.endMs

        // the playhead after the removed segment keeps its frame: it moves back by the segment's length
        cut.seek().position = 3500
        val before = cut.seek().currentPosition
        cut.seek().removeListener!!(middle)
        EditScreens.idle()
        Device.waitFor(30) { abs(player.position - (before - length)) <= 100 }
        assertEquals(2, cut.segmentEnds().size)

        // undo brings the segment back; redo removes it again
        cut.tap(R.id.undo)
        assertEquals(3, cut.segmentEnds().size)
        cut.tap(R.id.redo)
        assertEquals(2, cut.segmentEnds().size)
        cut.tap(R.id.undo)

        // the playhead on the removed tile goes to where the segment was
        cut.seek().position = middle.endMs - 200
        cut.seek().removeListener!!(cut.segmentEnds()[1])
        EditScreens.idle()
        Device.waitFor(30) { abs(player.position - first.endMs) <= 100 }

        // so does a playhead on an earlier tile of the removed segment (1000-3500 has two tiles)
        cut.tap(R.id.undo)
        cut.tap(R.id.undo)
        cut.cutAt(3500)
        cut.seek().position = 1500
        cut.seek().removeListener!!(cut.segmentEnds()[1])
        EditScreens.idle()
        Device.waitFor(30) { abs(player.position - first.endMs) <= 100 }
    }

    /** A failure while the screen is paused restarts the player on the next resume only. */
    @Test
    fun aFailureWhilePausedRestartsThePlayerOnceOnResume() {
        val (_, cut) = openCut(2, Action.Slow)
        val view = cut.requireView().findViewById<SurfacePlayerView>(R.id.player)
        view.pausePlayback()
        view.player.retrier.scheduleRetry(RuntimeException("decoder lost"))
        repeat(2) {
            view.resumePlayback()
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            view.pausePlayback()
        }
        assertEquals(1, view.player.retrier.retryCount)
    }

    @Test
    fun theReverseOfAVideoStartsWithItsLastFrame() {
        val (activity, cut) = openCut(6, Action.Reverse)
        cut.tap(R.id.actionNext)
        Device.waitFor { EditScreens.screen(activity) is ToolsFragment }
        val reversed = File((EditScreens.screen(activity) as ToolsFragment).project!!.reverseResult!!.path!!)
        val source = File(folder.root, "clip.mp4")
        assertEquals(6.0, TestMedia.duration(reversed), 0.2)
        val start = gray(reversed, "-i")
        assertTrue(difference(start, gray(source, "-sseof", "-0.2", "-i")) * 4 < difference(start, gray(source, "-i")))
    }

    /** The first frame (or the last of those given) as 80x60 grey bytes. */
    private fun gray(file: File, vararg input: String): ByteArray {
        val process = ProcessBuilder("ffmpeg", "-v", "error", *input, file.path, "-s", "80x60", "-pix_fmt", "gray",
                "-f", "rawvideo", "-").start()
        val bytes = process.inputStream.readBytes()
        process.waitFor()
        return if (input[0] == "-i") bytes.copyOf(4800) else bytes.copyOfRange(bytes.size - 4800, bytes.size)
    }

    private fun difference(a: ByteArray, b: ByteArray) = a.indices.sumOf { abs((a[it].toInt() and 255) - (b[it].toInt() and 255)) }
}
