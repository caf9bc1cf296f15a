/*
 * Runs the collage editor end to end in Robolectric with native graphics on a 360dp xhdpi screen,
 * which is 720 px wide. Each test builds media files in a temporary folder and opens the editor
 * through CollageStart, which picks gallery tiles and taps Next; that driver stays in app for the
 * rest of the test. An export is checked by reading back the written image, or a frame that ffmpeg
 * pulls from the video, and comparing pixel colours with a per-channel tolerance. Other tests
 * cover the premium gate on dark gradients, adding and removing cells, and the corner slider.
 */
package com.lordevio.ui.collage

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.lordevio.ui.App
import com.lordevio.ui.base.billing.BillingSkus
import com.lordevio.ui.collage.enums.BackgroundTexture
import com.lordevio.ui.collage.enums.CollageOption
import com.lordevio.ui.dialog.collage.CollagePremiumDialog
import com.lordevio.ui.gallery.model.MediaItem
import com.lordevio.ui.gallery.model.MediaType
import com.lordevio.ui.processing.ExecuteFragment
import com.lordevio.ui.subscription.SubscriptionActivity
import org.robolectric.Shadows.shadowOf
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.collage.widget.preview.CollageView
import com.lordevio.ui.result.CompletedFragment
import com.lordevio.ui.tools.ToolsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.bumptech.glide.Glide
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import photo.and.video.collage.R
import testing.TestMedia
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlin.math.abs

/**
 * NATIVE mode makes Robolectric draw real pixels, which the exported images are read back for.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CollageFragmentTest {

    @get:Rule
    val folder = TemporaryFolder()

    /** Glide's loads of this test end before the next test starts (they would outlive its graphics). */
    @After
    fun endLoads() = Glide.tearDown()

    /**
     * Set by openEditor, so a test must open the editor before it uses app.
     */
    private lateinit var app: CollageStart

    /** From the start screen: the videos then the photos of the gallery tapped, Next. */
    private fun openEditor(media: File, videos: Int, photos: Int): CollageView {
        app = CollageStart(media)
        // Tab 0 is videos and tab 1 is photos; pick returns at once for a count of 0, so a
        // photo-only collage never touches the video tab.
        app.pick(0, videos)
        app.pick(1, photos)
        app.click(R.id.next)
        return app.find(R.id.collage)
    }

    /**
     * Drops the alpha byte so colours compare as 0xRRGGBB.
     */
    private fun rgb(image: BufferedImage, x: Int, y: Int) = image.getRGB(x, y) and 0xFFFFFF

    /**
     * Each of the red, green and blue bytes must differ by less than 40; for example 0x43A047
     * against 0x40A050 differs by 3, 0 and 9, so the two count as near.
     */
    private fun near(expected: Int, actual: Int) =
        listOf(16, 8, 0).all { abs((expected shr it and 0xFF) - (actual shr it and 0xFF)) < 40 }

    private fun assertColor(expected: Int, actual: Int) =
        assertTrue("expected %06X, was %06X".format(expected and 0xFFFFFF, actual), near(expected, actual))

    @Test
    fun twoPhotosMakeAnImageInTheChosenLayoutAndBackground() {
        val media = folder.newFolder("media")
        // File names map to colours, so a cell's expected colour can be found from its model's
        // file whatever order the gallery gives the picks.
        val colors = mapOf("red.jpg" to 0xFF0000, "blue.jpg" to 0x0000FF)
        colors.keys.forEach { TestMedia.photo(media, it, "0x%06X".format(colors[it])) }
        val collage = openEditor(media, videos = 0, photos = 2)
        assertEquals(2, collage.modelCount)

        // layout: the second grid for two (one above the other)
        app.find<View>(R.id.collageLayout).performClick()
        val layouts = app.find<RecyclerView>(R.id.layoutChooser)
        app.idle()
        // Child 1 is the second layout in the chooser.
        layouts.getChildAt(1).performClick()
        app.find<View>(R.id.done).performClick()
        // background: a green swatch of the colour picker
        app.find<View>(R.id.collageBackground).performClick()
        app.idle()
        val green = 0x43A047
        val picker = app.find<ViewGroup>(R.id.colorPicker)
        (0 until picker.childCount).map { picker.getChildAt(it) }
            .first { (it.background as? android.graphics.drawable.ColorDrawable)?.color == (green or 0xFF000000.toInt()) }
            .performClick()
        app.find<View>(R.id.done).performClick()
        app.idle()

        // next waits up to 180 seconds for the result screen while the export runs.
        val result = app.next<CompletedFragment>(R.id.actionNext).project!!.collageImageResult!!
        val file = File(result.path!!)
        // a .jpg holds JPEG data
        assertTrue(file.name.endsWith(".jpg") && file.readBytes().take(2) == listOf(0xFF.toByte(), 0xD8.toByte()))
        val image = ImageIO.read(file)!!
        assertEquals(1440, image.width)
        val top = colors.getValue(File(collage.models!![0].item.uri.path!!).name)
        val bottom = colors.getValue(File(collage.models!![1].item.uri.path!!).name)
        // At 1440 px wide, y = 360 and y = 1080 are the middles of the top and bottom halves of
        // the square.
        assertColor(top, rgb(image, 720, 360))
        assertColor(bottom, rgb(image, 720, 1080))
        // the spacing round and between the cells shows the background
        assertColor(green, rgb(image, 4, 4))
        assertColor(green, rgb(image, 720, 720))
        assertColor(green, rgb(image, 360, 1436))
    }

    @Test
    fun twoVideosAndAPhotoMakeAVideoOfThreeCells() {
        val media = folder.newFolder("media")
        TestMedia.video(media, "a.mp4", 3)
        TestMedia.video(media, "b.mp4", 2)
        TestMedia.photo(media, "red.jpg", "red")
        val collage = openEditor(media, videos = 2, photos = 1)
        assertEquals(3, collage.modelCount)

        app.next<ToolsFragment>(R.id.actionNext)
        val result = app.next<CompletedFragment>(R.id.toolsNext).project!!
        val video = File(result.toolsResult!!.path!!)
        assertTrue("video" in TestMedia.streams(video))
        // The export lasts as long as its longest video, 3 s here, give or take half a second.
        assertEquals(3.0, TestMedia.duration(video), 0.5)

        // a frame: three columns, the photo's on the right, the videos' test pattern in the others
        val frame = File(folder.root, "frame.png")
        // Takes the frame at 1 s; -y overwrites any existing file and -v error keeps ffmpeg quiet.
        ProcessBuilder("ffmpeg", "-v", "error", "-y", "-ss", "1", "-i", video.path, "-frames:v", "1", frame.path)
            .start().waitFor()
        val image = ImageIO.read(frame)!!
        val (w, h) = image.width to image.height
        // w * 5 / 6 is the middle of the third column, where the red photo sits.
        assertColor(0xFF0000, rgb(image, w * 5 / 6, h / 2))
        for (column in 0..1) {
            // Nine samples at w/30 steps stay inside a column a third of the width wide; for w =
            // 720, column 1 is sampled at x = 264, 288, up to 456.
            val colors = (1..9).map { rgb(image, w * column / 3 + w * it / 30, h / 2) }
            val plain = colors.filter { near(it, 0x000000) || near(it, 0xFF0000) }
            // A moving test pattern shows more than one colour, and none of them is close to black
            // or to the photo's red.
            assertTrue("column $column shows the video: $colors", colors.toSet().size > 1 && plain.isEmpty())
        }
    }

    /** The editor opened on a red and a blue photo. */
    private fun openTwoPhotos(): CollageView {
        val media = folder.newFolder("media")
        listOf("a.jpg" to "red", "b.jpg" to "blue").forEach { TestMedia.photo(media, it.first, it.second) }
        return openEditor(media, videos = 0, photos = 2)
    }

    /** Dark gradients are premium: unpaid, closing the panel or Next opens the dialog, whose buy opens the Pro offer. */
    @Test
    fun darkBackgroundsNeedAccess() {
        val collage = openTwoPhotos()
        app.click(R.id.collageBackground)
        app.tap(R.id.optionList, CollageOption.GRADIENT.ordinal, R.id.title)
        app.tap(R.id.gradientChooser, BackgroundTexture.NIGHT.ordinal)
        assertEquals(BackgroundTexture.NIGHT, collage.collageBackground.gradient)
        // Unpaid, closing the panel with a premium gradient opens CollagePremiumDialog.
        app.click(R.id.done)
        val dialog = app.shown<CollagePremiumDialog>()!!
        dialog.requireView().findViewById<View>(R.id.later).performClick()
        app.idle()
        app.click(R.id.actionNext)
        // Next, with the gradient still set, shows the dialog again instead of starting the export
        // screen.
        assertTrue(app.shown<CollagePremiumDialog>() != null && app.shown<ExecuteFragment>() == null)
        app.shown<CollagePremiumDialog>()!!.requireView().findViewById<View>(R.id.buy).performClick()
        app.idle()
        assertEquals(SubscriptionActivity::class.java.name, shadowOf(app.activity).nextStartedActivity.component!!.className)

        // paid, the same background exports
        App.getBillingManager().setPurchased(BillingSkus.defaultPro.skus.first())
        app.click(R.id.actionNext)
        assertTrue(app.shown<ExecuteFragment>() != null)
    }

    /** Edit mode: Add asks the more-gallery for the free slots and adds what it returns; closing a cell removes it. */
    @Test
    fun editModeAddsAndRemovesCells() {
        val collage = openTwoPhotos()
        // Written to the folder root, outside the gallery's media folder, and handed back later as
        // the more-gallery's result.
        val third = MediaItem(Uri.fromFile(TestMedia.photo(folder.root, "c.jpg", "green")), 0, MediaType.Image)
        app.click(R.id.actionEdit)
        app.click(R.id.editAdd)
        val request = shadowOf(app.activity).nextStartedActivityForResult
        assertEquals(CollageMoreGalleryActivity::class.java.name, request.intent.component!!.className)
        // Seven free slots: the nine-cell maximum less the two cells already placed.
        assertEquals(7, request.intent.getIntExtra("KEY_MAX_SELECT", 0))
        // Simulates the more-gallery returning the third item under KEY_COLLAGE_MORE_RESULT.
        shadowOf(app.activity).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putExtra("KEY_COLLAGE_MORE_RESULT", arrayOf(third)))
        app.idle()
        assertEquals(3, collage.modelCount)
        assertEquals(3, collage.grid!!.cells.size)
        assertEquals(third, collage.models!![2].item)

        val first = collage.models!![0]
        // Finds the cell view bound to the first model and taps its close button.
        collage.getCellViews().first { it.model == first }.findViewById<View>(R.id.close).performClick()
        app.idle()
        assertFalse(first in collage.models!!)
        assertEquals(2, collage.modelCount)
        assertEquals(2, collage.grid!!.cells.size)
    }

    /** The corner slider placed with a start margin: a tap at its track's right end rounds fully. */
    @Test
    fun cornerSliderWithAStartMarginReachesTheEnd() {
        val collage = openTwoPhotos()
        app.click(R.id.collageBackground)
        app.tap(R.id.optionList, CollageOption.ROUNDED_EDGES.ordinal, R.id.title)
        val slider = app.find<View>(R.id.radiusSlider)
        (slider.layoutParams as ViewGroup.MarginLayoutParams).marginStart = 40
        slider.requestLayout()
        app.idle()
        // One pixel inside the right end of progressBack, the last point of the track.
        val x = slider.findViewById<View>(R.id.progressBack).right - 1f
        val time = SystemClock.uptimeMillis()
        // A down and an up at the same time and place make a tap.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            slider.dispatchTouchEvent(MotionEvent.obtain(time, time, it, x, slider.height / 2f, 0))
        }
        app.idle()
        // Radius 1 is full rounding.
        assertEquals(1f, collage.radius, 0.01f)
    }
}
