/*
 * Opens SpeedFragment through the router with a cut result covering a whole clip and drives its
 * seek bar, speed buttons, value picker, Clear and Undo with the taps and drags from EditScreens.
 * Ranges are fractions of the video from 0 to 1 and are placed at the player's position, so
 * openSpeed waits for the player to be ready before returning. The tutorial dialog appears on the
 * first opening and is dismissed before the ranges are edited.
 */
package com.lordevio.ui.speed

import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.lordevio.ui.dialog.tutorial.SpeedTutorialDialog
import com.lordevio.ui.edit.player.SurfacePlayerView
import com.lordevio.ui.edit.player.property.SpeedProperty
import com.lordevio.ui.main.MainActivity
import com.lordevio.ui.router.Action
import com.lordevio.ui.router.Project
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
import com.lordevio.ui.main.EditScreens.drag
import com.lordevio.ui.main.EditScreens.pixelOf
import com.lordevio.ui.main.EditScreens.seek
import com.lordevio.ui.main.EditScreens.tap
import testing.TestMedia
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
        // Waits for the player to be ready, so playhead positions used below are real.
        EditScreens.waitForReady(speed.requireView().findViewById<SurfacePlayerView>(R.id.player).player)
        return activity to speed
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

        // At playhead 0 a Slow range starts at 0 and ends a short step later, between 0.001 and
        // 0.2 of the video.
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
        // Waits until the player has reached at least 99% of the clip before adding the next
        // range.
        Device.waitFor(30) { player.fraction >= 0.99f }
        speed.tap(R.id.fast)
        val last = speed.seek().properties.last() as SpeedProperty
        // A range that would run past 1 is pulled back to end at exactly 1, and a new Fast range
        // starts at speed 2.
        assertEquals(1f, last.end)
        assertTrue(last.start in 0.5f..0.999f)
        assertEquals(2f, last.speed)

        // tapping a bar selects it; a picked value becomes its speed
        val tapTime = SystemClock.uptimeMillis()
        // x is the middle of the last range, at half the bar's height.
        val x = speed.pixelOf((last.start + last.end) / 2, 1f)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // DOWN and UP share one timestamp and position, so the seek bar sees a tap rather than
            // a drag.
            speed.seek().dispatchTouchEvent(MotionEvent.obtain(tapTime, tapTime, action, x, speed.seek().height / 2f, 0))
        // Advances the main looper's clock by 500 ms so tap handling posted with a delay has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val fastValues = speed.requireView().findViewById<ViewGroup>(R.id.fastValues)
        assertEquals(View.VISIBLE, fastValues.visibility)
        // The third value button gives speed 3.
        fastValues.getChildAt(2).performClick()
        assertEquals(3f, (speed.seek().properties.last() as SpeedProperty).speed)

        // Clear is "done" while a bar is selected, then clears all; undo brings them back
        speed.tap(R.id.clear)
        assertEquals(View.GONE, fastValues.visibility)
        speed.tap(R.id.clear)
        assertTrue(speed.seek().properties.isEmpty())
        speed.tap(R.id.undo)
        // Undo restores both ranges the second Clear removed.
        assertEquals(2, speed.seek().properties.size)

        // Reporting the project again reopens the speed screen, and this time no tutorial dialog
        // is found.
        activity.router().onProjectEdited(speed.project!!)
        EditScreens.idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag(SpeedTutorialDialog::class.java.name))
    }
}
