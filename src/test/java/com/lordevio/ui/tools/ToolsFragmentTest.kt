/*
 * Runs the tools screen end to end on media that TestMedia generates: a silent clip and a short
 * tune, both registered with Device and reached through ToolsScreens the way the router does. The
 * first test adds a text, a sticker, a filter and the tune. It checks that the timeline survives
 * an activity recreate, then exports and inspects the output file's streams, length and size. The
 * second test reads the track manager's players by reflection. It watches the tune's player turn
 * playable only while the video's playhead is on the track's bar. Native graphics mode makes
 * bitmap work use the native graphics library.
 */
package com.lordevio.ui.tools

import android.app.Activity
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.core.items.Filter
import com.lordevio.core.items.Sticker
import com.lordevio.ui.audio.AudioLibraryActivity
import com.lordevio.ui.edit.player.property.FilterProperty
import com.lordevio.ui.edit.player.property.StickerProperty
import com.lordevio.ui.edit.player.property.TextProperty
import com.lordevio.ui.edit.player.property.TrackProperty
import com.lordevio.ui.tools.editor.DialogEditText
import com.lordevio.ui.tools.editor.widget.EditTextView
import android.os.Looper
import android.os.SystemClock
import java.time.Duration
import android.view.MotionEvent
import com.lordevio.ui.edit.player.SurfacePlayerView
import com.lordevio.ui.edit.player.TrackPlayerManager
import com.lordevio.ui.edit.player.TrackVideoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.lordevio.ui.result.CompletedFragment
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.lordevio.ui.main.EditScreens
import com.lordevio.ui.main.MainActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import photo.and.video.collage.R
import testing.TestMedia
import app.log.SizeRounder

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ToolsFragmentTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun textStickerFilterAndMusicAppliedGiveTheVideoWithTheMusic() {
        // Called before any media or activity is created, so the graphics classes are looked up on
        // the main thread first.
        ToolsScreens.warmGraphics()
        // The arguments after the name give a 3 s clip of 240×320 with no audio track. Its 3:4
        // shape is what the last assertion checks against the export.
        val video = TestMedia.video(folder.root, "clip.mp4", 3, 240, 320, audio = false)
        val music = TestMedia.audio(folder.root, "tune.m4a", 2)
        Device.useMediaFile(video)
        Device.useMediaFile(music)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        var activity = start(controller.get())
        var tools = ToolsScreens.openTools(activity, video)

        // text
        tools.requireView().findViewById<View>(R.id.text).performClick()
        idle()
        val dialog = tools.childFragmentManager.findFragmentByTag(DialogEditText::class.java.name) as DialogEditText
        dialog.requireView().findViewById<EditTextView>(R.id.input).setText("Hello")
        dialog.requireView().findViewById<View>(R.id.done).performClick()
        idle()

        // pick() opens a panel, taps its first row and confirms, which adds exactly one sticker
        // and then one filter.
        pick(tools, R.id.stickers, R.id.stickersPanel)
        pick(tools, R.id.filters, R.id.filtersPanel)

        ToolsScreens.pickMusic(activity, tools, music)
        // The timeline lists properties in the order they were added: text, sticker, filter, then
        // track.
        val kinds = listOf(TextProperty::class.java, StickerProperty::class.java, FilterProperty::class.java, TrackProperty::class.java)
        assertEquals(kinds, tools.seekProperties()!!.map { it.javaClass })

        // recreate() rebuilds the activity and its fragments from saved state. The tools fragment
        // must therefore be looked up again, and its timeline must come back unchanged.
        controller.recreate()
        idle()
        activity = controller.get()
        tools = activity.supportFragmentManager.findFragmentById(R.id.frame) as ToolsFragment
        assertEquals(kinds, tools.seekProperties()!!.map { it.javaClass })
        // The first property is the text typed above, so it is restored by value and not just by
        // type.
        assertEquals("Hello", (tools.seekProperties()!![0] as TextProperty).text)
        // the restored tool selection does not reopen the music library
        assertEquals(null, generateSequence { shadowOf(activity as Activity).nextStartedActivityForResult }
                .firstOrNull { it.intent.component?.className == AudioLibraryActivity::class.java.name })

        // the user taps Next once the recreated player shows the clip in its shape
        EditScreens.waitForReady(tools.requireView().findViewById<SurfacePlayerView>(R.id.toolsPlayer).player)
        // A further 100 ms of looper time lets work posted by the now-ready player run before Next
        // is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        tools.requireView().findViewById<View>(R.id.toolsNext).performClick()
        // Device.waitFor keeps the main looper running while other threads work, for up to 100 s,
        // until the completed screen replaces the tools screen.
        Device.waitFor(100) { activity.currentFragment() is CompletedFragment }
        val project = (activity.currentFragment() as CompletedFragment).project!!
        val data = project.toolsProcessing!!
        // Exactly one of each overlay kind reaches the processing data, matching the single text,
        // sticker and filter added.
        assertEquals(listOf(1, 1, 1), listOf(data.texts.size, data.stickers.size, data.filters.size))
        assertEquals(listOf(Uri.fromFile(music)), data.tracks.map { it.uri })
        val output = File(project.toolsResult!!.path!!)
        assertEquals(listOf("video", "audio"), TestMedia.streams(output))
        // The clip is 3 s and the tune 2 s; the output only has to be longer than 1.5 s.
        assertTrue(TestMedia.duration(output) > 1.5)
        // The expected size is the processing width and height, each passed through
        // SizeRounder.roundDownToEven.
        assertEquals(SizeRounder.roundDownToEven(data.width) to SizeRounder.roundDownToEven(data.height), TestMedia.size(output))
        // the shown video keeps the clip's 3:4, and so does the export
        assertEquals(3.0 / 4, TestMedia.size(output).let { (width, height) -> width.toDouble() / height }, 0.01)
    }

    @Test
    fun pickedMusicPlaysAlongTheVideoWhileThePlayheadIsOnItsBar() {
        // The clip has no audio, so anything heard comes from the picked tune, which is 1 s long.
        val (activity, tools) = ToolsScreens.openToolsOnClip(folder.root)
        val music = TestMedia.audio(folder.root, "tune.m4a", 1).also { Device.useMediaFile(it) }
        ToolsScreens.pickMusic(activity, tools, music)
        val track = tools.seekProperties()!!.single() as TrackProperty
        // TrackPlayerManager keeps its players in the private field tracks. Reflection reads that
        // field to get the single player made for the tune.
        @Suppress("UNCHECKED_CAST")
        val tune = (TrackPlayerManager::class.java.getDeclaredField("tracks").apply { isAccessible = true }
                .get(tools.tracks) as List<TrackVideoPlayer>).single()
        // Before playback starts, the tune's player is not playable.
        assertFalse(tune.isPlayable)

        // a tap on the video plays it; the tune plays while the playhead is on its bar, and stops after it
        val player = tools.requireView().findViewById<SurfacePlayerView>(R.id.toolsPlayer)
        // A down and an up on the player view at the same time form one tap, which starts
        // playback.
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            player.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 10f, 10f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        var heard = false
        // the device's clock moves on as the video plays
        for (step in 1..200) {
            // Each step moves the looper clock 100 ms and gives other threads 20 ms of real time.
            // The 200 steps cap the loop at 20 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
            // fraction is the playhead's share of the video, and track.end is where the bar ends
            // on that scale. The tune must be heard from 0.01 up to 0.05 before that end; for
            // example, a bar ending at 0.33 gives a window of 0.01 to 0.28.
            if (player.player.fraction in 0.01f..track.end - 0.05f && tune.isPlayable) heard = true
            // Once the playhead is 0.1 past the bar's end the loop stops, and the tune's player
            // must be off by then.
            if (player.player.fraction > track.end + 0.1f) break
        }
        assertTrue(heard)
        assertFalse(tune.isPlayable)
    }

    private fun start(activity: MainActivity) = ToolsScreens.start(activity)

    private fun idle() = ToolsScreens.idle()

    /**
     * Opens the tool's panel, taps the list's first child view and confirms with done. The first
     * row must already be a laid-out child of the list, or getChildAt(0) returns null.
     */
    private fun pick(tools: ToolsFragment, tool: Int, panel: Int) {
        tools.requireView().findViewById<View>(tool).performClick()
        idle()
        val list = tools.requireView().findViewById<RecyclerView>(panel)
        list.getChildAt(0).performClick()
        tools.requireView().findViewById<View>(R.id.done).performClick()
        idle()
    }

    private fun ToolsFragment.seekProperties() = ToolsScreens.properties(this)
}
