package com.lordevio.ui.speed

import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.lordevio.ui.dialog.quality.QualityDialog
import com.lordevio.ui.dialog.tutorial.SpeedTutorialDialog
import com.lordevio.ui.edit.player.SurfacePlayerView
import com.lordevio.ui.edit.player.property.SpeedProperty
import com.lordevio.ui.main.MainActivity
import com.lordevio.ui.router.Action
import com.lordevio.ui.router.Project
import com.lordevio.ui.speed.widget.SpeedSeekView
import com.lordevio.ui.tools.ToolsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import photo.and.video.collage.R
import com.lordevio.ui.main.EditScreens
import testing.TestMedia
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SpeedFragmentTest {

    @get:Rule
    val folder = TemporaryFolder()

    /** The speed screen as the router opens it after a cut that kept the whole video. */
    private fun openSpeed(seconds: Int, type: Action): Pair<MainActivity, SpeedFragment> {
        val video = TestMedia.video(folder.root, "clip.mp4", seconds)
        Device.useMediaFile(video)
        val activity = EditScreens.start()
        activity.router().onProjectEdited(Project(cutResult = Uri.fromFile(video), type = type,
                processing = com.lordevio.ui.router.Project.ProcessingType.Cut))
        EditScreens.idle()
        val speed = EditScreens.screen(activity) as SpeedFragment
        val player = speed.requireView().findViewById<SurfacePlayerView>(R.id.player).player
        Device.waitFor(30) { player.isReady }
        return activity to speed
    }

    private fun SpeedFragment.seek() = requireView().findViewById<SpeedSeekView>(R.id.seek)

    private fun SpeedFragment.tap(id: Int) {
        // the screen's buttons act on one tap in 316 ms (BaseFragment.postAction)
        Thread.sleep(350)
        requireView().findViewById<View>(id).performClick()
        EditScreens.idle()
    }

    /** A finger on the strip, from (x0, y) to x1. */
    private fun drag(view: View, x0: Float, x1: Float) {
        val y = view.height / 2f
        val time = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to x0, MotionEvent.ACTION_MOVE to (x0 + x1) / 2,
                MotionEvent.ACTION_MOVE to x1, MotionEvent.ACTION_UP to x1)) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        }
        EditScreens.idle()
    }

    /** The pixel of a time fraction on the bars, with the strip scrolled to the time [playhead] (a fraction). */
    private fun SpeedFragment.pixelOf(fraction: Float, playhead: Float = 0f): Float =
            seek().width / 2f + (fraction - playhead) / seek().fractionOf(1f)

    @Test
    fun aFastRangeOverAllOfTheVideoHalvesIt() {
        val (activity, speed) = openSpeed(4, Action.Fast)
        (activity.supportFragmentManager.findFragmentByTag(SpeedTutorialDialog::class.java.name) as SpeedTutorialDialog)
                .requireView().findViewById<View>(R.id.fast).performClick()
        speed.tap(R.id.fast)
        val added = speed.seek().properties.single()
        // the new bar's end handle is dragged past the end of the video
        drag(speed.seek(), speed.pixelOf(added.end), speed.pixelOf(1.2f))
        val range = speed.seek().properties.single() as SpeedProperty
        assertEquals(0f to 1f, range.start to range.end)
        assertEquals(2f, range.speed)

        speed.tap(R.id.actionNext)
        val quality = activity.supportFragmentManager.findFragmentByTag(QualityDialog::class.java.name) as QualityDialog
        quality.requireView().findViewById<View>(R.id.high).performClick()
        Device.waitFor { EditScreens.screen(activity) is ToolsFragment }
        val result = File((EditScreens.screen(activity) as ToolsFragment).project!!.speedResult!!.path!!)
        assertEquals(2.0, TestMedia.duration(result), 0.2)
    }

    @Test
    fun rangesFitTheFreeGapsAndASelectedOneTakesAValue() {
        val (activity, speed) = openSpeed(4, Action.SlowFast)
        val player = speed.requireView().findViewById<SurfacePlayerView>(R.id.player).player
        // the tutorial is shown once
        assertNotNull(activity.supportFragmentManager.findFragmentByTag(SpeedTutorialDialog::class.java.name))
        (activity.supportFragmentManager.findFragmentByTag(SpeedTutorialDialog::class.java.name) as SpeedTutorialDialog)
                .requireView().findViewById<View>(R.id.fast).performClick()
        EditScreens.idle()

        speed.tap(R.id.slow)
        val first = speed.seek().properties.single()
        assertEquals(0f, first.start)
        assertTrue(first.end in 0.001f..0.2f)
        // the playhead inside a range adds nothing and shakes the button
        speed.tap(R.id.fast)
        assertEquals(1, speed.seek().properties.size)
        assertEquals(speed.getString(R.string.edit_speed_alert), ShadowToast.getTextOfLatestToast())

        // scrubbed to the very end, the new range is pulled back to end with the video
        drag(speed.seek(), speed.seek().width - 10f, -speed.pixelOf(1f))
        Device.waitFor(30) { player.fraction >= 0.99f }
        speed.tap(R.id.fast)
        val last = speed.seek().properties.last() as SpeedProperty
        assertEquals(1f, last.end)
        assertTrue(last.start in 0.5f..0.999f)
        assertEquals(2f, last.speed)

        // tapping a bar selects it; a picked value becomes its speed
        val tapTime = SystemClock.uptimeMillis()
        val x = speed.pixelOf((last.start + last.end) / 2, 1f)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            speed.seek().dispatchTouchEvent(MotionEvent.obtain(tapTime, tapTime, action, x, speed.seek().height / 2f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val fastValues = speed.requireView().findViewById<ViewGroup>(R.id.fastValues)
        assertEquals(View.VISIBLE, fastValues.visibility)
        fastValues.getChildAt(2).performClick()
        assertEquals(3f, (speed.seek().properties.last() as SpeedProperty).speed)

        // Clear is "done" while a bar is selected, then clears all; undo brings them back
        speed.tap(R.id.clear)
        assertEquals(View.GONE, fastValues.visibility)
        speed.tap(R.id.clear)
        assertTrue(speed.seek().properties.isEmpty())
        speed.tap(R.id.undo)
        assertEquals(2, speed.seek().properties.size)

        activity.router().onProjectEdited(speed.project!!)
        EditScreens.idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag(SpeedTutorialDialog::class.java.name))
    }
}
