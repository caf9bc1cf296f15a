/*
 * Runs a stop motion session from the camera screen into its frame review: frames are shot, shown
 * in a RecyclerView strip beside a large view, deleted singly or all at once, and turned into a
 * video on the speed screen. frameNumbers reads the stored frames back from the Stop recorder's
 * files, whose names carry the frame numbers, so each check sees what is on disk and not only what
 * the screen shows. The polls wait on bitmaps and dialogs because these appear after the taps that
 * cause them.
 */
package com.lordevio.ui.stopmo

import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.core.mode.SwitchMode
import com.lordevio.ui.main.MainActivity
import com.lordevio.ui.speed.SpeedFragment
import com.lordevio.ui.stopmo.StopMotionScreens.counter
import com.lordevio.ui.stopmo.StopMotionScreens.openCapture
import com.lordevio.ui.stopmo.StopMotionScreens.pickInterval
import com.lordevio.ui.stopmo.StopMotionScreens.shoot
import com.lordevio.ui.stopmo.StopMotionScreens.shown
import com.lordevio.ui.stopmo.StopMotionScreens.tap
import com.lordevio.ui.stopmo.StopMotionScreens.view
import com.lordevio.ui.stopmo.StopMotionScreens.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import photo.and.video.collage.R
import testing.TestMedia
import java.io.File

/**
 * Native graphics give the previews real bitmaps that sameAs can compare pixel by pixel.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
class StopMotionGalleryFragmentTest {

    /**
     * The thumbnail opens the review of five frames; deleting one leaves four and their video has four
     * frames; back on the camera, shots go on; Delete all, confirmed, empties the session and goes back.
     */
    @Test
    fun reviewDeletesFrames() {
        val activity = openCapture()
        pickInterval(activity, 0)
        shoot(activity, 5)

        tap(view(activity, R.id.gallery))
        waitFor { shown(activity) is StopMotionGalleryFragment }
        val previews = view<RecyclerView>(activity, R.id.previews)
        // The strip must have rows before its item count is read.
        waitFor { previews.childCount > 0 }
        assertEquals(5, previews.adapter!!.itemCount)

        // the selected (first) frame's delete button; then the strip's first row and the large view show the
        // next shot, not the deleted one under its renumbered name
        waitFor { picture(previews, 0) != null && picture(previews, 1) != null && large(activity) != null }
        // The bitmaps are captured before the delete so the waits below can tell, by identity,
        // when each view holds a new picture.
        val (deleted, next, shown) = Triple(picture(previews, 0)!!, picture(previews, 1)!!, large(activity)!!)
        tap(previews.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.delete))
        waitFor { previews.adapter!!.itemCount == 4 }
        // The remaining files are renumbered 1 to 4, leaving no gap where the first frame was.
        assertEquals(listOf(1, 2, 3, 4), frameNumbers())
        // Both the first row and the large view must hold a different bitmap object before their
        // pixels are compared.
        waitFor(10) {
            picture(previews, 0).let { it != null && it !== deleted } && large(activity).let { it != null && it !== shown }
        }
        // The new first row shows what was the second shot.
        assertTrue(picture(previews, 0)!!.sameAs(next))
        assertFalse(large(activity)!!.sameAs(shown))

        // Delete all, answered No, keeps them
        tap(view(activity, R.id.deleteAll))
        waitFor { dialog()?.isShowing == true }
        // No on the Delete all dialog leaves all four frames on disk.
        dialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(4, frameNumbers().size)

        tap(view(activity, R.id.actionNext))
        waitFor { shown(activity) is SpeedFragment }
        val video = File((shown(activity) as SpeedFragment).project!!.stopResult!!.path!!)
        // The video holds one frame per remaining shot.
        assertEquals(4, TestMedia.frames(video))

        // back from speed to the camera, one more shot, then Delete all, Yes
        activity.onBackPressed()
        waitFor { shown(activity) is StopMotionFragment && shown(activity).view != null }
        // Back on the camera the counter shows the four kept frames, and the next shot adds a
        // fifth.
        assertEquals("4", counter(activity))
        shoot(activity, 1)
        tap(view(activity, R.id.gallery))
        waitFor { shown(activity) is StopMotionGalleryFragment }
        tap(view(activity, R.id.deleteAll))
        waitFor { dialog()?.isShowing == true }
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { shown(activity) is StopMotionFragment && shown(activity).view != null }
        // Yes removes every frame file and returns to the camera with the counter at 0.
        assertEquals("0", counter(activity))
        assertEquals(emptyList<Int>(), frameNumbers())
    }

    /**
     * Null while the row is not laid out or its image is not yet a bitmap.
     */
    private fun picture(previews: RecyclerView, row: Int) =
        (previews.findViewHolderForAdapterPosition(row)?.itemView?.findViewById<ImageView>(R.id.image)?.drawable as? BitmapDrawable)?.bitmap

    private fun large(activity: MainActivity) = (view<ImageView>(activity, R.id.fullImage).drawable as? BitmapDrawable)?.bitmap

    private fun dialog() = ShadowDialog.getLatestDialog() as? AlertDialog

    /**
     * Each frame file name's digits read as an Int, in the order the recorder lists the frames.
     */
    private fun frameNumbers() = SwitchMode.Stop.createRecorder().getFrames().map { it.name.filter(Char::isDigit).toInt() }
}
