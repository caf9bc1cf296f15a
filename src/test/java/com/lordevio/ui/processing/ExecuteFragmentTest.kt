/*
 * Drives MainActivity's router through each processing path: a test builds a Project, hands a
 * screen's result to router().onFragmentResult, waits for the next screen, then measures the
 * output file with TestMedia or the ffmpeg command line. The activity comes from start, whose
 * fragment callbacks append every screen that gets a view to shown. That lets a passing screen
 * such as ExecuteFragment be checked after it is gone. Processing runs off the test thread, so
 * each check first polls with Device.waitFor. The one test that swaps ffmpeg for a wrapper relies
 * on restoreFfmpeg running after it.
 */
package com.lordevio.ui.processing

import com.lordevio.ui.main.EditScreens
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.mode.switchmap.Directory
import com.lordevio.ui.App
import com.lordevio.ui.cut.CutFragment
import com.lordevio.ui.edit.player.Segment
import com.lordevio.ui.edit.player.Source
import com.lordevio.ui.edit.player.SourceComposite
import com.lordevio.ui.edit.player.property.SpeedMode
import com.lordevio.ui.edit.player.property.SpeedProperty
import com.lordevio.ui.edit.player.property.ToolsProcessingData
import com.lordevio.ui.edit.player.property.TrackProperty
import com.lordevio.ui.main.MainActivity
import com.lordevio.ui.main.MainBaseFragment
import com.lordevio.ui.merge.MergeFragment
import com.lordevio.ui.result.CompletedFragment
import com.lordevio.ui.router.Action
import com.lordevio.ui.router.Project
import com.lordevio.ui.speed.SpeedFragment
import com.lordevio.ui.tools.ToolsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import photo.and.video.collage.R
import testing.TestMedia
import java.io.File
import kotlin.math.abs

/**
 * Each processing type, started from its screen's result through the router, runs in CommandIntentService and
 * hands its output to the screen after it. (Collage and stop motion: CollageFragmentTest, StopMotion tests.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ExecuteFragmentTest {

    /**
     * A fresh temporary folder per test holds the generated clips and audio, and JUnit deletes it
     * afterwards.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /** The screens shown, in order. */
    private val shown = mutableListOf<Fragment>()

    /**
     * Built when JUnit creates the test instance, which it does for each test, so every test
     * starts with its own activity; only the restore test replaces it.
     */
    private var controller: ActivityController<MainActivity> = start(null)

    /**
     * Read through the controller on every use, so once controller is replaced it names the
     * recreated activity.
     */
    private val activity get() = controller.get()

    /** MainActivity as the device starts it (or restores it), with the privacy policy accepted as a user would. */
    private fun start(state: Bundle?): ActivityController<MainActivity> =
            Robolectric.buildActivity(MainActivity::class.java).run { if (state == null) setup() else setup(state) }.also {
                // With recursive set to false, only fragments of the activity's own manager are
                // recorded, not child fragments; the callback fires once per created view, so a
                // screen shown twice is listed twice.
                it.get().supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
                    override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, state: Bundle?) {
                        shown += f
                    }
                }, false)
                EditScreens.idle()
                EditScreens.acceptPrivacy(it.get())
            }

    @After
    fun restoreFfmpeg() {
        // A system property outlives the test in the shared JVM, so without this the slow wrapper
        // from the Back test would make every later run in that JVM slow.
        System.clearProperty("ffmpeg.path")
    }

    /**
     * Clips default to 320x240 with sound; the merge test passes a smaller size and some tests
     * drop the audio.
     */
    private fun video(name: String, seconds: Int, width: Int = 320, height: Int = 240, audio: Boolean = true): File =
            TestMedia.video(folder.root, name, seconds, width, height, audio).also { Device.useMediaFile(it) }

    /** A screen as the router knows it, holding the project it was opened with. */
    private fun <T : MainBaseFragment> screen(fragment: T, project: Project): T = fragment.apply {
        // The project goes into the arguments under MainBaseFragment's key; the fragment is only
        // built here and never added to the activity.
        arguments = Bundle().apply { putParcelable(MainBaseFragment.KEY_PROJECT, project) }
    }

    private inline fun <reified T : Fragment> waitForScreen(): T {
        // Polls until the activity's current fragment has type T, so the cast below matches unless
        // the screen changes again in between.
        Device.waitFor { activity.currentFragment() is T }
        return activity.currentFragment() as T
    }

    /**
     * The !! makes a missing result Uri, or one without a path, fail the test with a
     * NullPointerException.
     */
    private fun Uri?.file() = File(this!!.path!!)

    /** The frames of a video, scaled to 32x24 grey pixels. */
    private fun frames(file: File): List<ByteArray> {
        // ffmpeg writes every frame to stdout as 32x24 = 768 one-byte grey pixels; -v error keeps
        // the stderr, which is never read, short.
        val process = ProcessBuilder("ffmpeg", "-v", "error", "-i", file.path, "-s", "32x24", "-pix_fmt", "gray", "-f", "rawvideo", "-").start()
        // All of stdout is read before waitFor, since waiting first could stall on a full pipe;
        // chunked then cuts the bytes into 768-byte frames.
        return process.inputStream.readBytes().also { process.waitFor() }.toList().chunked(32 * 24) { it.toByteArray() }
    }

    /** The index of the source frame that looks most like the result's first frame. */
    private fun firstFrameOf(result: File, source: File): Int {
        val first = frames(result).first()
        // Scores each source frame by the sum of absolute pixel differences from the result's
        // first frame and returns the lowest score's index; on a tie minByOrNull keeps the
        // earliest frame, and an empty source list fails on !!.
        return frames(source).map { frame -> first.indices.sumOf { abs(first[it] - frame[it]) } }.withIndex().minByOrNull { it.value }!!.index
    }

    /**
     * Segments 0 to 1000 ms and 3000 to 5000 ms add up to 1 s + 2 s = 3 s; a Slow project goes
     * from the cut to the speed screen.
     */
    @Test
    fun cutOfTwoPartsOpensSpeedEditorWithTheJoinedParts() {
        val clip = video("clip.mp4", 6)
        val source = Source(Uri.fromFile(clip))
        val project = Project(sources = SourceComposite(Uri.fromFile(clip)), type = Action.Slow)
        activity.router().onFragmentResult(screen(CutFragment(), project),
                SourceComposite(listOf(Segment(source, 0, 1000), Segment(source, 3000, 5000))))

        // cutResult holds the joined file, and shown still lists the ExecuteFragment that ran in
        // between.
        val result = waitForScreen<SpeedFragment>().project!!.cutResult.file()
        assertTrue(shown.any { it is ExecuteFragment })
        assertEquals(3.0, TestMedia.duration(result), 0.15)
        assertEquals(listOf("video", "audio"), TestMedia.streams(result))
    }

    /**
     * Twice as fast turns the six-second clip into 3 s; 75 frames in 3 s is 25 frames a second,
     * with 3 frames of slack either way.
     */
    @Test
    fun doubleSpeedHalvesTheVideoAndOpensTools() {
        val clip = video("clip.mp4", 6)
        val project = Project(sources = SourceComposite(Uri.fromFile(clip)), cutResult = Uri.fromFile(clip), type = Action.Fast)
        activity.router().onFragmentResult(screen(SpeedFragment(), project), listOf(SpeedProperty(SpeedMode.Fast, 2f)))

        val result = waitForScreen<ToolsFragment>().project!!.speedResult.file()
        assertEquals(3.0, TestMedia.duration(result), 0.15)
        assertEquals(75.0, TestMedia.frames(result).toDouble(), 3.0)
    }

    /**
     * The cut keeps the whole clip, so the Reverse path gets all six seconds.
     */
    @Test
    fun longReverseIsReversedInSegmentsAndJoined() {
        val clip = video("clip.mp4", 6)
        val project = Project(sources = SourceComposite(Uri.fromFile(clip)), type = Action.Reverse)
        activity.router().onFragmentResult(screen(CutFragment(), project), SourceComposite(Uri.fromFile(clip)))

        val result = waitForScreen<ToolsFragment>().project!!.reverseResult.file()
        assertEquals(6.0, TestMedia.duration(result), 0.15)
        assertEquals(listOf("video", "audio"), TestMedia.streams(result))
        // Six seconds at 25 frames a second is 150 frames, so index 149 is the clip's last frame,
        // and it opening the result shows the order was flipped.
        assertEquals(149, firstFrameOf(result, clip))
    }

    /**
     * Cutting 1000 to 4000 ms leaves 3 s; the reversed result opens on frame 99, the last before 4
     * s at 25 frames a second, and the silent clip gives a video stream only.
     */
    @Test
    fun shortCutReverseIsCutThenReversedInOnePass() {
        val clip = video("clip.mp4", 6, audio = false)
        val source = Source(Uri.fromFile(clip))
        val project = Project(sources = SourceComposite(Uri.fromFile(clip)), type = Action.Reverse)
        activity.router().onFragmentResult(screen(CutFragment(), project), SourceComposite(listOf(Segment(source, 1000, 4000))))

        val result = waitForScreen<ToolsFragment>().project!!.reverseResult.file()
        assertEquals(3.0, TestMedia.duration(result), 0.15)
        assertEquals(listOf("video"), TestMedia.streams(result))
        assertEquals(99, firstFrameOf(result, clip))
    }

    /**
     * The small clip comes first at 160x120 and the big one follows at 320x240; 2 + 3 = 5 s, and
     * the joined video takes the larger size.
     */
    @Test
    fun mergeJoinsVideosOfTwoSizesAtTheLargest() {
        val big = video("big.mp4", 3)
        val small = video("small.mp4", 2, 160, 120)
        val project = Project(type = Action.Merge)
        activity.router().onFragmentResult(screen(MergeFragment(), project),
                SourceComposite(listOf(Segment(Source(Uri.fromFile(small))), Segment(Source(Uri.fromFile(big))))))

        val result = waitForScreen<SpeedFragment>().project!!.cutResult.file()
        assertEquals(5.0, TestMedia.duration(result), 0.15)
        assertEquals(320 to 240, TestMedia.size(result))
    }

    /**
     * A three-second silent clip plus a five-second tone: the result keeps the video's 3 s and
     * gains an audio stream.
     */
    @Test
    fun toolsWithWatermarkAndMusicEndOnTheResultScreen() {
        val clip = video("clip.mp4", 3, audio = false)
        val tone = TestMedia.audio(folder.root, "tone.mp3", 5).also { Device.useMediaFile(it) }
        val data = ToolsProcessingData(null, listOf(TrackProperty(Uri.fromFile(tone), "tone")), true, false, 320, 240)
        val project = Project(sources = SourceComposite(Uri.fromFile(clip)), type = Action.Music)
        activity.router().onFragmentResult(screen(ToolsFragment(), project), data)

        val completed = waitForScreen<CompletedFragment>()
        val result = completed.project!!.toolsResult.file()
        assertTrue(result.name.startsWith("final_"))
        assertEquals(3.0, TestMedia.duration(result), 0.15)
        assertEquals(listOf("video", "audio"), TestMedia.streams(result))
        // kept in the public video folder, which Save names (a device's public folders lie in its storage root)
        val movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
        assertEquals(File(movies, "Collage"), result.parentFile)
        // Setting external storage to the parent of Movies lets Save report the folder relative to
        // that root, as Movies/Collage/ plus the file name.
        ShadowEnvironment.setExternalStorageDirectory(movies.parentFile!!.toPath())
        completed.requireView().findViewById<View>(R.id.buttonSave).performClick()
        assertEquals(activity.getString(R.string.action_hint_saved_in) + "\nMovies/Collage/" + result.name, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun lockedSoundIsMuted() {
        val clip = video("clip.mp4", 2)
        val data = ToolsProcessingData(null, emptyList(), false, true, 320, 240)
        activity.router().onFragmentResult(screen(ToolsFragment(), Project(sources = SourceComposite(Uri.fromFile(clip)),
                type = Action.Music)), data)

        val result = waitForScreen<CompletedFragment>().project!!.toolsResult.file()
        // volumedetect prints to stderr, so redirectErrorStream merges it into the stream read
        // here; the whole log then serves as the assertion message.
        val volume = ProcessBuilder("ffmpeg", "-i", result.path, "-af", "volumedetect", "-f", "null", "-")
                .redirectErrorStream(true).start().inputStream.bufferedReader().readText()
        // A max_volume of -90 dB or lower, or -inf, counts as muted.
        assertTrue(volume, Regex("max_volume: -(9\\d|inf)").containsMatchIn(volume))
        assertEquals(2.0, TestMedia.duration(result), 0.15)
    }

    @Test
    fun backCancelsTheRunAndDeletesThePartialOutput() {
        // ffmpeg reads its input at the video's own pace, so the run lasts until Back comes
        val slow = File(folder.root, "ffmpeg-re").apply { writeText("#!/bin/sh\nexec ffmpeg -re \"$@\"\n"); setExecutable(true) }
        // The wrapper puts -re before all of the app's own arguments.
        System.setProperty("ffmpeg.path", slow.path)
        val clip = video("clip.mp4", 6)
        val project = Project(sources = SourceComposite(Uri.fromFile(clip)), cutResult = Uri.fromFile(clip), type = Action.Slow)
        activity.router().onFragmentResult(screen(SpeedFragment(), project), listOf(SpeedProperty(SpeedMode.Slow, -2f)))
        // Back comes only once an output file has bytes, so the run is already under way.
        Device.waitFor { Directory.Output.directory().listFiles()!!.any { it.length() > 0 } }

        activity.onBackPressed()
        waitForScreen<SpeedFragment>()
        // Cancelling removes the partial file, so the output folder ends empty; the tools screen
        // never got a view, and no state is left in the preferences cache.
        Device.waitFor { Directory.Output.directory().list()!!.isEmpty() }
        assertFalse(shown.any { it is ToolsFragment })
        assertNull(App.getAppComponent().preferencesCache().getState())
    }

    /**
     * The clip is deleted after its Source is built, so the cut has no input and fails, sending
     * the user back to the cut screen with the error_save toast.
     */
    @Test
    fun failureShowsItsMessageAndGoesBack() {
        val clip = video("clip.mp4", 3)
        val source = Source(Uri.fromFile(clip))
        clip.delete()
        val project = Project(sources = SourceComposite(Uri.fromFile(clip)), type = Action.Slow)
        activity.router().onFragmentResult(screen(CutFragment(), project), SourceComposite(listOf(Segment(source, 0, 1000))))

        waitForScreen<CutFragment>()
        // ffmpeg's own log tells what went wrong
        assertEquals(activity.getString(R.string.error_save), ShadowToast.getTextOfLatestToast())
    }

    /**
     * The activity is saved and destroyed while the service still cuts; a restored activity must
     * then open the speed screen with the 2 s cut, start no new service and leave one temporary
     * file.
     */
    @Test
    fun resultThatCameWhileNoScreenListenedIsDeliveredOnce() {
        val clip = video("clip.mp4", 3)
        val source = Source(Uri.fromFile(clip))
        activity.router().onFragmentResult(screen(CutFragment(), Project(sources = SourceComposite(Uri.fromFile(clip)),
                type = Action.Slow)), SourceComposite(listOf(Segment(source, 0, 2000))))
        waitForScreen<ExecuteFragment>()

        // the app goes away while the service works on
        val state = Bundle()
        controller.pause().stop().saveInstanceState(state).destroy()
        // Waits until the service has stored its outcome while no activity exists.
        Device.waitFor { App.getAppComponent().preferencesCache().getState() != null }

        controller = start(state)
        val result = waitForScreen<SpeedFragment>().project!!.cutResult.file()
        assertEquals(2.0, TestMedia.duration(result), 0.15)
        // No started service is pending, so restoring did not queue a second run.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService())
        assertEquals(1, Directory.Temp.directory().list()!!.size)
    }
}
