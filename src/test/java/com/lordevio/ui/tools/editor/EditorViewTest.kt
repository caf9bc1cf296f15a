/*
 * Tests dragging overlays on the tools screen's editor. A text and a sticker are placed over a
 * silent clip, then raw touch events move them. While a drag is under way the bottom delete button
 * shows. An overlay released over the button is removed from the editor's children, from the
 * timeline and from the processing data that Next hands on; one released elsewhere keeps its new
 * place. Points come from getLocationOnScreen, and frame() moves the looper 100 ms between touches
 * so layout and posted work run.
 */
package com.lordevio.ui.tools.editor

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lordevio.ui.edit.player.property.StickerProperty
import com.lordevio.ui.edit.player.property.TextProperty
import com.lordevio.ui.main.MainActivity
import com.lordevio.ui.main.MainBaseFragment
import com.lordevio.ui.tools.ToolsFragment
import com.lordevio.ui.tools.ToolsScreens
import com.lordevio.ui.tools.editor.widget.EditTextView
import com.lordevio.ui.tools.editor.widget.StickerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import photo.and.video.collage.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class EditorViewTest {

    @get:Rule
    val folder = TemporaryFolder()

    @After
    fun endLoads() = Glide.tearDown()

    /** Lets the frames due run (layout, posted placements), as between two touches of a finger. */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * The view's middle in screen pixels: its location plus half its size. For example, a 100×50
     * view at (20, 300) gives (70, 325).
     */
    private fun center(view: View): Pair<Float, Float> {
        val at = IntArray(2).also { view.getLocationOnScreen(it) }
        return at[0] + view.width / 2f to at[1] + view.height / 2f
    }

    /**
     * Each event uses the current time as both its down and event time, and is recycled after
     * dispatch.
     */
    private fun touch(view: View, action: Int, at: Pair<Float, Float>) {
        val time = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(time, time, action, at.first, at.second, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    /** A finger drags the overlay down a little, then on to the point and lifts there. */
    private fun drag(view: View, to: () -> Pair<Float, Float>) {
        val from = center(view)
        touch(view, MotionEvent.ACTION_DOWN, from)
        // The first 40 px move and its frame start the drag and show the delete button before any
        // target is read.
        touch(view, MotionEvent.ACTION_MOVE, from.first to from.second + 40f)
        frame()
        // The target is read only after that frame, so a target taken from the delete button uses
        // its laid-out place.
        val target = to()
        touch(view, MotionEvent.ACTION_MOVE, target)
        touch(view, MotionEvent.ACTION_UP, target)
        frame()
    }

    /**
     * Places the text "Bye" through the dialog and the first sticker of the panel, so the editor
     * holds one text overlay and one sticker overlay.
     */
    private fun openToolsWithTextAndSticker(): Pair<MainActivity, ToolsFragment> {
        val (activity, tools) = ToolsScreens.openToolsOnClip(folder.root)
        val view = tools.requireView()
        view.findViewById<View>(R.id.text).performClick()
        frame()
        val dialog = tools.childFragmentManager.findFragmentByTag(DialogEditText::class.java.name) as DialogEditText
        dialog.requireView().findViewById<EditTextView>(R.id.input).setText("Bye")
        dialog.requireView().findViewById<View>(R.id.done).performClick()
        frame()
        view.findViewById<View>(R.id.stickers).performClick()
        frame()
        view.findViewById<RecyclerView>(R.id.stickersPanel).getChildAt(0).performClick()
        view.findViewById<View>(R.id.done).performClick()
        frame()
        return activity to tools
    }

    /**
     * The editor's child views in order, one per overlay.
     */
    private fun overlays(tools: ToolsFragment) = tools.requireView().findViewById<EditorView>(R.id.toolsEditor).let { editor ->
        (0 until editor.childCount).map { editor.getChildAt(it) }
    }

    @Test
    fun droppingTheTextOnTheDeleteButtonRemovesItFromTheTimelineAndTheExport() {
        val (activity, tools) = openToolsWithTextAndSticker()
        val delete = tools.requireView().findViewById<BottomDeleteButton>(R.id.toolsDelete)
        // This is the app's own TextView widget, named in full because android.widget.TextView is
        // a different class.
        val text = overlays(tools).single { it is com.lordevio.ui.tools.editor.widget.TextView }

        // The button shows only while a finger drags; the text dropped on it is gone.
        val from = center(text)
        touch(text, MotionEvent.ACTION_DOWN, from)
        touch(text, MotionEvent.ACTION_MOVE, from.first to from.second + 40f)
        frame()
        assertEquals(View.VISIBLE, delete.visibility)
        touch(text, MotionEvent.ACTION_MOVE, center(delete))
        // filled is true while the finger is over the button, before release.
        assertTrue(delete.filled)
        touch(text, MotionEvent.ACTION_UP, center(delete))
        frame()
        // After release the button hides again.
        assertEquals(View.GONE, delete.visibility)
        assertEquals(listOf(StickerProperty::class.java), ToolsScreens.properties(tools)!!.map { it.javaClass })
        assertEquals(listOf(StickerView::class.java), overlays(tools).map { it.javaClass })

        // Next hands the project to the following screen, where the removed text is absent and the
        // sticker remains.
        tools.requireView().findViewById<View>(R.id.toolsNext).performClick()
        frame()
        val data = (activity.currentFragment() as MainBaseFragment).project!!.toolsProcessing!!
        assertEquals(listOf(0, 1), listOf(data.texts.size, data.stickers.size))
    }

    @Test
    fun aStickerDroppedElsewhereKeepsItsNewPlaceAndDroppedOnTheButtonGoes() {
        val (_, tools) = openToolsWithTextAndSticker()
        val delete = tools.requireView().findViewById<BottomDeleteButton>(R.id.toolsDelete)
        val sticker = overlays(tools).single { it is StickerView } as StickerView
        // The property is kept so its position can be checked after the drag.
        val property = sticker.property!!

        // Lifted above the button it stays, placed where it was dropped.
        val start = center(sticker)
        // The sticker is moved 60 px right and 80 px up from its centre, away from the bottom
        // button.
        drag(sticker) { start.first + 60f to start.second - 80f }
        assertEquals(listOf(TextProperty::class.java, StickerProperty::class.java), ToolsScreens.properties(tools)!!.map { it.javaClass })
        // A nonzero vertical translation shows the drop place was stored in the property.
        assertNotEquals(0f, property.translateY)
        assertEquals(View.GONE, delete.visibility)

        // A second drag onto the button removes the sticker, leaving only the text in both the
        // timeline and the editor.
        drag(sticker) { center(delete) }
        assertEquals(listOf(TextProperty::class.java), ToolsScreens.properties(tools)!!.map { it.javaClass })
        assertEquals(listOf(com.lordevio.ui.tools.editor.widget.TextView::class.java), overlays(tools).map { it.javaClass })
    }
}
