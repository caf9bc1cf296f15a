/*
 * Puts a music track on a silent 3 s video, opens its editor by tapping the track's bar on the
 * timeline, and drives the range cutter and the volume bar with hand-made touch events. The
 * results are read back from the TrackProperty fields and, in the first test, from the exported
 * file's streams and loudness. toolsWithMusic must run first, and openEditor must run before the
 * cutter is touched. The drag and tapAt helpers turn a fraction of the tune into pixels with the
 * same 16 dp inset at each side of the cutter, so fraction 0 and 1 are the ends of the usable
 * track area.
 */
package com.lordevio.ui.tools.widget.audio

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import com.lordevio.ui.edit.player.property.TrackProperty
import com.lordevio.ui.main.MainActivity
import com.lordevio.ui.tools.ToolsFragment
import com.lordevio.ui.tools.ToolsScreens
import com.lordevio.ui.tools.ToolsScreens.idle
import com.lordevio.ui.tools.widget.ToolsSeekView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import photo.and.video.collage.R
import testing.TestMedia
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class BottomAudioEditViewTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun musicCutAndVolumeSetAreTheAudioOfTheAppliedVideo() {
        // A 2 s tune on the 3 s video.
        val (controller, tools) = toolsWithMusic(2)
        val activity = controller.get()
        val track = ToolsScreens.properties(tools)!!.single() as TrackProperty
        val edit = openEditor(tools, track)
        assertTrue(edit.isOpened)

        // keep the middle half of the 2 s tune at about half the volume
        val cut = edit.findViewById<CutAudioRangeView>(R.id.trackCut)
        drag(cut, 0f, 0.25f)
        drag(cut, 1f, 0.75f)
        val volume = edit.findViewById<SeekBar>(R.id.trackVolume)
        // The x is the middle of the SeekBar's track, between its paddings. Only the approximate
        // progress matters, because it is checked against progress/100 below.
        tap(volume, volume.paddingLeft + (volume.width - volume.paddingLeft - volume.paddingRight) * 0.5f, volume.height / 2f)
        edit.findViewById<View>(R.id.trackClose).performClick()
        idle()

        // The field named fadeIn ends up holding the cut's start within the tune. Dragging the
        // left handle to 0.25 gives 0.25.
        assertEquals(0.25f, track.fadeIn, 0.01f)
        assertEquals(0f, track.start)
        // The kept part is 0.25 to 0.75 of 2 s, which is 1 s. As a fraction of the 3 s video that
        // is 1/3, written 0.5 * 2 / 3.
        assertEquals(0.5f * 2 / 3, track.end, 0.01f)
        // The field named fadeOut holds the volume as progress divided by 100. The next line
        // checks that it sits near the half mark.
        assertEquals(volume.progress / 100f, track.fadeOut)
        assertEquals(0.5f, track.fadeOut, 0.05f)

        val project = ToolsScreens.apply(activity, tools)
        assertEquals(listOf(track.end), project.toolsProcessing!!.tracks.map { it.end })
        val output = File(project.toolsResult!!.path!!)
        assertEquals(listOf("video", "audio"), TestMedia.streams(output))
        // the tune (a sine peaking at -18 dB) is heard at half its level over the second kept, silence after it
        assertEquals(-24.0, TestMedia.loudness(output, 0.1, 0.8), 2.0)
        // This window starts at 1.2 s, after the 1 s of kept tune has ended, so only the silent
        // video is left.
        assertTrue(TestMedia.loudness(output, 1.2, 1.5) < -80)
    }

    @Test
    fun backDiscardsTheEditTheCutStaysWithinTheVideoAndAReopenedTrackKeepsItsValues() {
        val (controller, tools) = toolsWithMusic(4)
        val activity = controller.get()
        val track = ToolsScreens.properties(tools)!!.single() as TrackProperty
        // a 4 s tune on a 3 s video: the cut spans at most three quarters of the tune
        var edit = openEditor(tools, track)
        val cut = edit.findViewById<CutAudioRangeView>(R.id.trackCut)
        // The tune is 4 s and the video is 3 s, so the cutter's end starts at 3/4 and a drag to
        // the far right cannot pass it.
        assertEquals(0.75f, cut.end, 0.001f)
        drag(cut, 1f, 1f)
        assertEquals(0.75f, cut.end, 0.001f)
        drag(cut, 0f, 0.5f)
        // a tap on the tune seeks its preview there; outside the cut, the preview goes back to the cut's start
        tapAt(cut, 0.6f)
        // 0.6 of the 4 s tune gives 2400 ms, which lies inside the 0.5 to 0.75 cut.
        assertEquals(2400L, edit.trackPlayer!!.currentPosition)
        tapAt(cut, 0.9f)
        // 0.9 lies outside the cut, so the preview falls back to the cut's start: 0.5 × 4000 gives
        // 2000 ms.
        assertEquals(2000L, edit.trackPlayer!!.currentPosition)
        activity.onBackPressed()
        idle()
        assertTrue(!edit.isOpened)
        // Back leaves the track untouched: it covers the whole video, with start 0 in the tune and
        // full volume.
        assertEquals(listOf(0f, 1f, 0f, 1f), listOf(track.start, track.end, track.fadeIn, track.fadeOut))

        edit = openEditor(tools, track)
        drag(cut, 0f, 0.5f)
        val volume = edit.findViewById<SeekBar>(R.id.trackVolume)
        tap(volume, volume.paddingLeft + (volume.width - volume.paddingLeft - volume.paddingRight) * 0.3f, volume.height / 2f)
        edit.findViewById<View>(R.id.trackClose).performClick()
        idle()
        val edited = listOf(track.start, track.end, track.fadeIn, track.fadeOut)
        // The kept part is 0.5 to 0.75 of 4 s, which is 1 s, or 1/3 of the 3 s video.
        assertEquals(0.25f * 4 / 3, track.end, 0.01f)
        assertEquals(volume.progress / 100f, track.fadeOut)

        // after a rotation, reopened, it shows the cut and volume it has, and closing it untouched leaves it as it was
        controller.recreate()
        idle()
        val restored = controller.get().supportFragmentManager.findFragmentById(R.id.frame) as ToolsFragment
        val again = ToolsScreens.properties(restored)!!.single() as TrackProperty
        edit = openEditor(restored, again)
        // Rounding to two decimals absorbs float error in the restored cut positions.
        assertEquals(listOf(0.5f, 0.75f), listOf(edit.cut().start, edit.cut().end).map { Math.round(it * 100) / 100f })
        // The SeekBar's progress must equal fadeOut × 100, truncated.
        assertEquals((again.fadeOut * 100).toInt(), edit.findViewById<SeekBar>(R.id.trackVolume).progress)
        edit.findViewById<View>(R.id.trackClose).performClick()
        idle()
        // Closing without changes must leave all four values as they were after the first edit.
        assertEquals(edited, listOf(again.start, again.end, again.fadeIn, again.fadeOut))
    }

    /** Reaches the tools screen on a silent 3 s video, and picks a tune of the given length in the music library. */
    private fun toolsWithMusic(seconds: Int): Pair<ActivityController<MainActivity>, ToolsFragment> {
        ToolsScreens.warmGraphics()
        val video = TestMedia.video(folder.root, "clip.mp4", 3, audio = false)
        val music = TestMedia.audio(folder.root, "tune.m4a", seconds)
        Device.useMediaFile(video)
        Device.useMediaFile(music)
        // The controller is returned as well, so that a test can recreate the activity later.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = ToolsScreens.start(controller.get())
        val tools = ToolsScreens.openTools(activity, video)
        ToolsScreens.pickMusic(activity, tools, music)
        return controller to tools
    }

    /** Taps the track's bar on the timeline, which opens the track editor. */
    private fun openEditor(tools: ToolsFragment, track: TrackProperty): BottomAudioEditView {
        val row = tools.requireView().findViewById<ToolsSeekView>(R.id.toolsSeek).findViewForProperty(track)!!
        // The tap lands 10 px right of the bar's middle.
        tap(row, row.width / 2f + 10, row.height / 2f)
        // The looper runs for 500 ms, so the tap is handled and the editor panel is open before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        return tools.requireView().findViewById(R.id.toolsAudioEdit)
    }

    /** Drags the handle at one edge of the range (0 left, 1 right) to a fraction of the track. */
    private fun drag(cut: CutAudioRangeView, from: Float, to: Float) {
        // 16 dp converted to pixels. At xhdpi (density 2) this is 32 px of inset on each side of
        // the track area.
        val finger = 16 * cut.resources.displayMetrics.density
        val left = cut.paddingLeft + finger
        val width = cut.width - cut.paddingRight - finger - left
        val y = cut.height / 2f
        // The finger goes down in the middle of an inset: 16 px left of the area for the start
        // handle, or 16 px right of it for the end handle.
        val start = if (from == 0f) left - finger / 2 else left + width + finger / 2
        val time = SystemClock.uptimeMillis()
        cut.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, start, y, 0))
        // The handle moves straight to the target fraction of the area. The up event follows 50 ms
        // later, with no looper idling.
        cut.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, left + width * to, y, 0))
        cut.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, left + width * to, y, 0))
    }

    private fun BottomAudioEditView.cut() = findViewById<CutAudioRangeView>(R.id.trackCut)

    private fun tapAt(cut: CutAudioRangeView, fraction: Float) {
        val finger = 16 * cut.resources.displayMetrics.density
        // This computes the same x as left + width * fraction in drag, so tap positions and cut
        // fractions agree.
        tap(cut, cut.paddingLeft + finger + (cut.width - cut.paddingLeft - cut.paddingRight - 2 * finger) * fraction, cut.height / 2f)
        // The wait lets the preview player's seek finish before its currentPosition is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    private fun tap(view: View, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        // A bare down and up 50 ms apart; any waiting needed afterwards is left to the caller.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
    }
}
