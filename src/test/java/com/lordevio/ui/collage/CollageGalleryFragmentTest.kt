package com.lordevio.ui.collage

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lordevio.ui.collage.widget.CollageTileCheckbox
import com.lordevio.ui.collage.widget.preview.CollageView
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

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CollageGalleryFragmentTest {

    @get:Rule
    val folder = TemporaryFolder()

    /** Glide's loads of this test end before the next test starts (they would outlive its graphics). */
    @After
    fun endLoads() = Glide.tearDown()

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Next shows from two picks; a tenth pick is refused with a snackbar; the loop tile goes to the editor. */
    @Test
    fun picksTwoToNineWithTheLoopChoice() {
        val media = folder.newFolder("media")
        (0 until 10).forEach { TestMedia.photo(media, "p$it.jpg", "0x%02X0000".format(it * 20), 64, 48) }
        val app = CollageStart(media)
        val next = app.find<View>(R.id.next)
        app.pick(1, 1)
        assertFalse(next.visibility == View.VISIBLE)
        app.pick(1, 9, from = 1)
        assertTrue(next.visibility == View.VISIBLE)
        assertTrue(texts(app.activity.window.decorView).contains(app.activity.getString(R.string.collage_picker_limit_error, "9")))

        // the loop tile, on by default, is turned off
        val loop = app.find<CollageTileCheckbox>(R.id.isLoop)
        val wasLooping = loop.isChecked
        loop.findViewById<View>(R.id.title).performClick()
        assertEquals(!wasLooping, loop.isChecked)
        app.click(R.id.next)
        val collage = app.find<CollageView>(R.id.collage)
        assertEquals(9, collage.modelCount)
        assertEquals(loop.isChecked, collage.loop)
    }
}
