package com.lordevio.ui.stopmo

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import com.google.android.material.button.MaterialButton
import com.lordevio.ui.main.EditScreens
import com.lordevio.ui.speed.SpeedFragment
import com.lordevio.ui.stopmo.StopMotionScreens.controller
import com.lordevio.ui.stopmo.StopMotionScreens.counter
import com.lordevio.ui.stopmo.StopMotionScreens.openCapture
import com.lordevio.ui.stopmo.StopMotionScreens.pickInterval
import com.lordevio.ui.stopmo.StopMotionScreens.pressShutter
import com.lordevio.ui.stopmo.StopMotionScreens.settle
import com.lordevio.ui.stopmo.StopMotionScreens.shoot
import com.lordevio.ui.stopmo.StopMotionScreens.shown
import com.lordevio.ui.stopmo.StopMotionScreens.view
import com.lordevio.ui.stopmo.StopMotionScreens.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import photo.and.video.collage.R
import testing.TestMedia
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
class StopMotionFragmentTest {

    /** Eight manual shots, Next: the processing makes a video of eight frames, which the speed screen speeds up. */
    @Test
    fun capturedFramesBecomeVideo() {
        val activity = openCapture()
        pickInterval(activity, 0)
        assertEquals(View.GONE, view<View>(activity, R.id.recordAuto).visibility)

        shoot(activity, 8)
        // the last frame lies faintly over the camera and is the gallery's thumbnail
        assertNotNull(view<ImageView>(activity, R.id.cameraScene).drawable as? BitmapDrawable)
        assertEquals(View.VISIBLE, view<View>(activity, R.id.gallery).visibility)
        assertEquals(View.VISIBLE, view<View>(activity, R.id.actions).visibility)

        view<MaterialButton>(activity, R.id.actionNext).performClick()
        waitFor { shown(activity) is SpeedFragment }
        val video = File((shown(activity) as SpeedFragment).project!!.stopResult!!.path!!)
        assertEquals(8, TestMedia.frames(video))
        assertEquals(TestMedia.duration(video) / 2, TestMedia.duration(EditScreens.speedUpAll(activity)), 0.2)
    }

    /**
     * Next waits for two frames; the auto interval runs from one press to the next; shots still work after
     * the app went to the background and came back.
     */
    @Test
    fun captureRules() {
        val activity = openCapture()
        pickInterval(activity, 0)
        shoot(activity, 1)
        assertEquals(View.GONE, view<View>(activity, R.id.actions).visibility)
        view<MaterialButton>(activity, R.id.actionNext).performClick()
        settle()
        assertTrue(shown(activity) is StopMotionFragment)

        // auto: a press starts shooting every 2 s, hiding the picker; a second press stops
        pickInterval(activity, 1)
        assertEquals(View.VISIBLE, view<View>(activity, R.id.recordAuto).visibility)
        pressShutter(activity)
        assertEquals(View.INVISIBLE, view<View>(activity, R.id.intervals).visibility)
        pressShutter(activity)
        assertEquals(View.VISIBLE, view<View>(activity, R.id.intervals).visibility)

        // home, then back to the app
        controller.pause().stop()
        settle()
        controller.start().resume()
        settle()
        pickInterval(activity, 0)
        shoot(activity, 1)
        assertEquals("2", counter(activity))
    }
}
