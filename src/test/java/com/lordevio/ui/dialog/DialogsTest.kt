/*
 * Checks the rate dialog across simulated app launches. It is not shown before two recorded
 * successes; after that the five-star path opens the store page, Never stops the dialog for good
 * and Later stops it for the day. Each launch builds a fresh MainActivity and looks the dialog up
 * by its class-name tag, while the rate preferences carry the state from one launch to the next.
 */
package com.lordevio.ui.dialog

import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.motion.widget.MotionLayout
import com.lordevio.ui.App
import com.lordevio.ui.dialog.rate.RateDialog
import com.lordevio.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import photo.and.video.collage.R

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DialogsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs every task already queued on the main looper without advancing the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A launch of the app; the start screen asks for the rate dialog. */
    private fun launch(): RateDialog? {
        // Resets the per-launch flag so each call counts as a fresh launch.
        App.ratePreferences.resetShowedInLaunch()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // Null when the start screen did not show the dialog.
        return activity.supportFragmentManager.findFragmentByTag(RateDialog::class.java.name) as RateDialog?
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
    }

    @Test
    fun rateDialogRatesOrWaitsADayOrNeverShowsAgain() {
        // A device with the store, after two successful exports.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        // No successful exports yet, so no dialog.
        assertNull(launch())
        App.preferences.recordSuccess()
        App.preferences.recordSuccess()

        // Slide to five stars, tap the thumb, send the review: the store page opens.
        val dialog = launch()!!
        val view = dialog.requireView()
        val slider = view.findViewById<MotionLayout>(R.id.motionLayout)
        slider.progress = 0.9f
        // The slider takes a set position on its next frame.
        slider.draw(Canvas(Bitmap.createBitmap(720, 112, Bitmap.Config.ARGB_8888)))
        assertEquals(0.9f, slider.progress, 0.01f)
        val thumb = view.findViewById<View>(R.id.thumbsUp)
        // The thumb's centre in screen coordinates is where the slider gets touched.
        val at = IntArray(2).also { thumb.getLocationOnScreen(it) }
        val x = at[0] + thumb.width / 2f
        val y = at[1] + thumb.height / 2f
        touch(slider, MotionEvent.ACTION_DOWN, x, y)
        touch(slider, MotionEvent.ACTION_UP, x, y)
        idle()
        val send = view.findViewById<View>(R.id.sendReview)
        assertEquals(View.VISIBLE, send.visibility)
        // Clears earlier starts so the next started activity is the one the send button opens.
        shadowOf(app).clearNextStartedActivities()
        send.performClick()
        val store = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=" + app.packageName, store.dataString)
        // Once a review is sent, the next launch does not ask again.
        assertNull(launch())

        // Never: not asked again.
        App.ratePreferences.clearPrefixed()
        launch()!!.requireView().findViewById<View>(R.id.never).performClick()
        idle()
        assertNull(launch())

        // Later: not asked again today.
        App.ratePreferences.clearPrefixed()
        launch()!!.requireView().findViewById<View>(R.id.later).performClick()
        idle()
        assertNull(launch())
        // Beyond the missing dialog, the preference itself reports the rate as not due.
        assertFalse(App.ratePreferences.shouldShowRate())
    }
}
