package com.lordevio.ui.tools.record

import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import app.mode.switchmap.Directory
import com.lordevio.ui.edit.player.property.TrackProperty
import com.lordevio.ui.main.MainActivity
import com.lordevio.ui.tools.ToolsFragment
import com.lordevio.ui.tools.ToolsScreens
import com.lordevio.ui.tools.ToolsScreens.idle
import com.lordevio.ui.tools.record.timeline.RecordTimeline
import com.lordevio.ui.tools.record.timeline.TimelineScrollView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import photo.and.video.collage.R
import testing.TestMedia
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class BottomRecordViewTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun voiceRecordedCutAndDoneIsTheAudioOfTheAppliedVideo() {
        val (activity, tools) = openRecordPanel()
        val panel = tools.requireView().findViewById<BottomRecordView>(R.id.toolsRecord)
        assertTrue(panel.isOpened)

        val recording = record(panel, 2)
        // scroll the timeline back to the middle of the recording and cut there
        val scroll = panel.findViewById<TimelineScrollView>(R.id.timelineScroll)
        val timeline = panel.findViewById<RecordTimeline>(R.id.timeline)
        val recorded = timeline.duration
        drag(scroll, scroll.scrollX / 2)
        assertEquals(0.5f, scroll.getScrollFraction(), 0.05f)
        // the video follows the track to the same moment
        assertEquals(panel.startMs + recorded / 2.0, panel.playerView!!.player.currentPosition.toDouble(), recorded * 0.05)
        panel.findViewById<View>(R.id.cut).performClick()
        val kept = timeline.duration
        assertEquals(recorded / 2.0, kept.toDouble(), recorded * 0.05)
        panel.findViewById<View>(R.id.done).performClick()
        idle()
        assertTrue(!panel.isOpened)
        // the closed panel gives the microphone back
        val recorder = ReflectionHelpers.getField<MediaRecorder>(ReflectionHelpers.getField(panel, "recorder"), "mediaRecorder")
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).state)

        val track = ToolsScreens.properties(tools)!!.single() as TrackProperty
        assertEquals(Uri.fromFile(recording), track.uri)
        assertEquals(kept / 3000.0, (track.end - track.start).toDouble(), 0.02)

        val project = ToolsScreens.apply(activity, tools)
        assertEquals(listOf(track.uri), project.toolsProcessing!!.tracks.map { it.uri })
        val output = File(project.toolsResult!!.path!!)
        assertEquals(listOf("video", "audio"), TestMedia.streams(output))
        // the voice plays over the kept part of the recording, silence after it
        val end = track.start * 3 + kept / 1000.0
        assertTrue(TestMedia.loudness(output, track.start * 3 + 0.1, end - 0.2) > -40)
        assertTrue(TestMedia.loudness(output, end + 0.2, 3 - end - 0.3) < -80)
    }

    @Test
    fun deletedRecordingIsDroppedAndTheNextOneStartsAfresh() {
        val (_, tools) = openRecordPanel()
        val panel = tools.requireView().findViewById<BottomRecordView>(R.id.toolsRecord)
        val timeline = panel.findViewById<RecordTimeline>(R.id.timeline)
        val first = record(panel, 2)
        panel.findViewById<View>(R.id.delete).performClick()
        assertEquals(RecordState.RECORD_READY, panel.findViewById<RecordButton>(R.id.play).state)
        assertEquals(0L, timeline.duration)
        assertEquals(0L, timeline.lastSampleMs)

        // a second, shorter take: a cut at the end (no scroll) keeps all of it, done adds it alone
        val second = record(panel, 1)
        val recorded = timeline.duration
        panel.findViewById<View>(R.id.cut).performClick()
        assertEquals(recorded, timeline.duration)
        panel.findViewById<View>(R.id.done).performClick()
        idle()
        val track = ToolsScreens.properties(tools)!!.single() as TrackProperty
        assertTrue(first != second)
        assertEquals(Uri.fromFile(second), track.uri)
        assertEquals(recorded / 3000.0, (track.end - track.start).toDouble(), 0.02)

        // opened again and done with nothing recorded: nothing more is added
        tools.requireView().findViewById<View>(R.id.record).performClick()
        idle()
        assertTrue(panel.isOpened)
        panel.findViewById<View>(R.id.done).performClick()
        idle()
        assertEquals(1, ToolsScreens.properties(tools)!!.size)
    }

    /** Reaches the tools screen on a silent 3 s video and opens the record tab, allowing the microphone. */
    private fun openRecordPanel(): Pair<MainActivity, ToolsFragment> {
        ToolsScreens.warmGraphics()
        val video = TestMedia.video(folder.root, "clip.mp4", 3, audio = false)
        Device.useMediaFile(video)
        val activity = ToolsScreens.start(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        allow(activity) // the gallery's storage question at the start
        val tools = ToolsScreens.openTools(activity, video)
        tools.requireView().findViewById<View>(R.id.record).performClick()
        idle()
        // the panel waits for the user to allow the microphone
        assertTrue(!tools.requireView().findViewById<BottomRecordView>(R.id.toolsRecord).isOpened)
        assertTrue(android.Manifest.permission.RECORD_AUDIO in allow(activity))
        return activity to tools
    }

    /** The user taps Allow on the system's last permission question, answered as the system does; gives the permissions asked. */
    private fun allow(activity: MainActivity): Array<String> {
        val request = shadowOf(activity).lastRequestedPermission
        shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        val answer = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        ReflectionHelpers.callInstanceMethod<Unit>(activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(Int::class.javaPrimitiveType, request.requestCode), ClassParameter.from(Intent::class.java, answer))
        idle()
        return request.requestedPermissions
    }

    /** Drags the timeline slowly to the right by the given distance, as a finger does, and lets go. */
    private fun drag(scroll: TimelineScrollView, distance: Int) {
        val slop = ViewConfiguration.get(scroll.context).scaledTouchSlop
        val (x, y, time) = Triple(scroll.width / 4f, scroll.height / 2f, SystemClock.uptimeMillis())
        for ((at, action, dx) in listOf(Triple(0, MotionEvent.ACTION_DOWN, 0), Triple(500, MotionEvent.ACTION_MOVE, slop + 1 + distance),
                Triple(1500, MotionEvent.ACTION_MOVE, slop + 1 + distance), Triple(1600, MotionEvent.ACTION_UP, slop + 1 + distance))) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(time, time + at, action, x + dx, y, 0))
        }
        idle()
    }

    /** Taps record, lets the microphone run for the given time, puts the sound the device recorded in the recorder's file, taps stop. */
    private fun record(panel: BottomRecordView, seconds: Int): File {
        val timeline = panel.findViewById<RecordTimeline>(R.id.timeline)
        panel.findViewById<View>(R.id.play).performClick()
        Device.waitFor(20) { timeline.duration >= seconds * 1000 }
        val file = Directory.Record.directory().listFiles()!!.maxByOrNull { it.lastModified() }!!
        TestMedia.audio(file.parentFile!!, file.name, seconds)
        Device.useMediaFile(file)
        panel.findViewById<View>(R.id.play).performClick()
        ToolsScreens.idle()
        return file
    }
}
