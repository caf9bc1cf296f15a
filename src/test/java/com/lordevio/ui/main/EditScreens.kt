package com.lordevio.ui.main

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import com.lordevio.ui.dialog.privacy.PrivacyDialog
import com.lordevio.ui.dialog.quality.QualityDialog
import com.lordevio.ui.dialog.tutorial.SpeedTutorialDialog
import com.lordevio.ui.edit.player.EditPlayer
import com.lordevio.ui.edit.player.SurfacePlayerView
import com.lordevio.ui.edit.player.property.SpeedProperty
import com.lordevio.ui.speed.SpeedFragment
import com.lordevio.ui.speed.widget.SpeedSeekView
import com.lordevio.ui.tools.ToolsFragment
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import photo.and.video.collage.R
import java.io.File
import java.time.Duration

/** The app started as a user starts it, and the screen it shows, for the editing screens' tests. */
object EditScreens {

    /** Starts MainActivity and accepts the privacy policy as a user would. */
    fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        acceptPrivacy(activity)
        return activity
    }

    /** Taps Accept on the privacy dialog when it is shown. */
    fun acceptPrivacy(activity: MainActivity) {
        (activity.supportFragmentManager.findFragmentByTag(PrivacyDialog::class.java.name) as? PrivacyDialog)
                ?.view?.findViewById<View>(R.id.accept)?.performClick()
        idle()
    }

    fun screen(activity: MainActivity): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.frame)

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits for the player to be ready; the clock runs meanwhile, as a device's does (the decoder works by it). */
    fun waitForReady(player: EditPlayer) {
        val looper = shadowOf(Looper.getMainLooper())
        Device.waitFor(30) { player.isReady.also { if (!it) looper.idleFor(Duration.ofMillis(10)) } }
    }

    fun SpeedFragment.seek(): SpeedSeekView = requireView().findViewById(R.id.seek)

    fun SpeedFragment.tap(id: Int) {
        // the screen's buttons act on one tap in 316 ms (BaseFragment.postAction)
        Thread.sleep(350)
        requireView().findViewById<View>(id).performClick()
        idle()
    }

    /** A finger on the strip, from (x0, y) to x1. */
    fun drag(view: View, x0: Float, x1: Float) {
        val y = view.height / 2f
        val time = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to x0, MotionEvent.ACTION_MOVE to (x0 + x1) / 2,
                MotionEvent.ACTION_MOVE to x1, MotionEvent.ACTION_UP to x1)) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        }
        idle()
    }

    /** The pixel of a time fraction on the bars, with the strip scrolled to the time [playhead] (a fraction). */
    fun SpeedFragment.pixelOf(fraction: Float, playhead: Float = 0f): Float =
            seek().width / 2f + (fraction - playhead) / seek().fractionOf(1f)

    /**
     * On the speed screen the router showed: the tutorial answered with Fast, a Fast bar dragged over the whole
     * video, Next in high quality; waits for the tools screen and gives its speed result.
     */
    fun speedUpAll(activity: MainActivity): File {
        val speed = screen(activity) as SpeedFragment
        waitForReady(speed.requireView().findViewById<SurfacePlayerView>(R.id.player).player)
        (activity.supportFragmentManager.findFragmentByTag(SpeedTutorialDialog::class.java.name) as? SpeedTutorialDialog)
                ?.requireView()?.findViewById<View>(R.id.fast)?.performClick()
        speed.tap(R.id.fast)
        drag(speed.seek(), speed.pixelOf(speed.seek().properties.single().end), speed.pixelOf(1.2f))
        val range = speed.seek().properties.single() as SpeedProperty
        assertEquals(listOf(0f, 1f, 2f), listOf(range.start, range.end, range.speed))

        speed.tap(R.id.actionNext)
        (activity.supportFragmentManager.findFragmentByTag(QualityDialog::class.java.name) as QualityDialog)
                .requireView().findViewById<View>(R.id.high).performClick()
        Device.waitFor { screen(activity) is ToolsFragment }
        return File((screen(activity) as ToolsFragment).project!!.speedResult!!.path!!)
    }
}
