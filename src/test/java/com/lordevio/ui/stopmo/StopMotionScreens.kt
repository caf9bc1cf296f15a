package com.lordevio.ui.stopmo

import com.lordevio.ui.main.EditScreens
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.base.permission.PermissionType
import com.lordevio.ui.main.MainActivity
import com.lordevio.ui.router.Action
import com.lordevio.ui.router.Project
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import photo.and.video.collage.R
import java.time.Duration

/** What a person does on the stop-motion screens, for the tests of this package. */
object StopMotionScreens {

    /** The last started app's activity, for the device's lifecycle calls (home and back). */
    lateinit var controller: ActivityController<MainActivity>

    /**
     * Starts the app, accepts the privacy policy, and opens stop motion with a StopMotion project as the
     * router's callers do; the camera permission is granted when the screen asks for it.
     */
    fun openCapture(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        settle()
        EditScreens.acceptPrivacy(activity)
        settle()
        activity.openMain(Project(type = Action.StopMotion))
        activity.showToast(StopMotionFragment::class.java.name)
        settle()
        val capture = shown(activity) as StopMotionFragment
        // the user taps Allow on the system's camera question
        val permissions = PermissionType.Camera.permissions
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        capture.onRequestPermissionsResult(PermissionType.Camera.requestCode, permissions, IntArray(permissions.size))
        settle()
        return activity
    }

    fun shown(activity: MainActivity): Fragment = activity.supportFragmentManager.findFragmentById(R.id.frame)!!

    fun <T : View> view(activity: MainActivity, id: Int): T = shown(activity).requireView().findViewById(id)

    fun counter(activity: MainActivity): String = view<TextView>(activity, R.id.counter).text.toString()

    /** Taps an interval of the picker (0 = manual, 1 = auto every 2 s...). */
    fun pickInterval(activity: MainActivity, position: Int) {
        val picker = view<RecyclerView>(activity, R.id.intervals)
        picker.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        settle(2000)
    }

    /** A finger down on the shutter, as the manual shot and the auto start/stop take it. */
    fun pressShutter(activity: MainActivity) {
        val shutter = view<View>(activity, R.id.wrapperRecord)
        val time = SystemClock.uptimeMillis()
        shutter.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        shutter.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
    }

    /** A person's tap: never within the screens' 316 ms debounce of the one before. */
    fun tap(view: View) {
        Thread.sleep(350)
        view.performClick()
        settle()
    }

    /** Manual shots, each waited for until the counter shows it. */
    fun shoot(activity: MainActivity, shots: Int) {
        repeat(shots) {
            val expected = (counter(activity).toInt() + 1).toString()
            pressShutter(activity)
            waitFor { counter(activity) == expected }
        }
    }

    /** Runs the main looper's due work, letting the clock go on by the given time (animations, scrolls). */
    fun settle(millis: Long = 500) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** Lets the main looper run (without moving its clock) until the condition holds, while other threads work. */
    fun waitFor(seconds: Long = 120, condition: () -> Boolean) = Device.waitFor(seconds, condition)
}
