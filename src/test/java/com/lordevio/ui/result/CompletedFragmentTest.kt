/*
 * Opens CompletedFragment through the activity with a finished Project and checks where each
 * button leads. open shows the screen, tap spaces clicks apart and polls until an outcome appears,
 * and shared drains the activities Robolectric recorded as started to find the share intent. A
 * video result shows the player and an image result shows the image view, each hiding the other.
 */
package com.lordevio.ui.result

import com.lordevio.ui.main.EditScreens
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import com.lordevio.ui.collage.CollageGalleryFragment
import com.lordevio.ui.router.Action
import com.lordevio.ui.router.Project
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import photo.and.video.collage.R
import testing.TestMedia

/**
 * Native graphics mode gives the screen real bitmap drawing for the image and video results.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CompletedFragmentTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * lazy starts the activity on first use inside a test, not when JUnit builds the instance.
     */
    private val activity by lazy {
        EditScreens.start()
    }

    /** The result screen as the router opens it, after a tap on one of its views. */
    private fun open(project: Project): CompletedFragment {
        activity.openResult(project)
        // Runs the main looper's queued work so the screen change has finished before the cast.
        shadowOf(Looper.getMainLooper()).idle()
        return activity.currentFragment() as CompletedFragment
    }

    /** A user's tap (taps come farther apart than the screen's guard against double taps), and what it led to. */
    private fun <T : Any> CompletedFragment.tap(id: Int, outcome: () -> T?): T {
        // The 400 ms sleep is real time, not looper time, and exceeds the screen's double-tap
        // guard, so back-to-back taps in a test are not dropped.
        Thread.sleep(400)
        requireView().findViewById<View>(id).performClick()
        var result: T? = null
        // Keeps the first non-null outcome; the !! below throws if the wait ended without one.
        Device.waitFor(20) { outcome().also { result = it } != null }
        return result!!
    }

    /** The share the app started (a permission request may come with it). */
    private fun shared(): Intent? = generateSequence { shadowOf(activity).nextStartedActivity }
            .lastOrNull { it.action == Intent.ACTION_SEND || it.action == Intent.ACTION_CHOOSER }

    /**
     * Null until the start screen is current, which keeps tap waiting.
     */
    private fun startScreen() = activity.currentFragment() as? CollageGalleryFragment

    @Test
    fun videoResultIsPlayedSavedSharedAndLeftForTheStart() {
        val video = TestMedia.video(folder.root, "final_clip.mp4", 2).also { Device.useMediaFile(it) }
        val screen = open(Project(toolsResult = Uri.fromFile(video), type = Action.Collage))
        assertEquals(View.VISIBLE, screen.requireView().findViewById<View>(R.id.player).visibility)
        assertEquals(View.GONE, screen.requireView().findViewById<View>(R.id.imageResult).visibility)

        val toast = screen.tap(R.id.buttonSave) { ShadowToast.getTextOfLatestToast() }
        assertTrue(toast.startsWith(activity.getString(R.string.action_hint_saved_in)))
        assertTrue(toast.endsWith(video.name))

        val apps = mapOf(R.id.instagram to "com.instagram.android", R.id.facebook to "com.facebook.katana",
                R.id.youtube to "com.google.android.youtube")
        for ((button, app) in apps) {
            // Each app button sends the video straight to that app's package with a stream extra.
            val intent = screen.tap(button, ::shared)
            assertEquals(app, intent.`package`)
            assertEquals(Intent.ACTION_SEND, intent.action)
            assertEquals("video/*", intent.type)
            assertNotNull(intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        }
        // More opens the system chooser, wrapping the same kind of send.
        val chooser = screen.tap(R.id.more, ::shared)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(Intent.ACTION_SEND, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        // the collage edition shows no hashtags to copy
        assertEquals(View.GONE, screen.requireView().findViewById<View>(R.id.buttonCopy).visibility)

        screen.tap(R.id.newButton, ::startScreen)
    }

    @Test
    fun imageResultIsShownAsAnImage() {
        val image = TestMedia.photo(folder.root, "collage.jpg", "red")
        val screen = open(Project(collageImageResult = Uri.fromFile(image), type = Action.Collage))
        assertEquals(View.GONE, screen.requireView().findViewById<View>(R.id.player).visibility)
        assertEquals(View.VISIBLE, screen.requireView().findViewById<View>(R.id.imageResult).visibility)

        assertEquals("image/*", screen.tap(R.id.more, ::shared).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        screen.tap(R.id.close, ::startScreen)
    }
}
