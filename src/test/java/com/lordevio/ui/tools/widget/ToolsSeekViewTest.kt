package com.lordevio.ui.tools.widget

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.bumptech.glide.Glide
import com.lordevio.ui.edit.player.EditPlayer
import com.lordevio.ui.edit.player.SurfacePlayerView
import com.lordevio.ui.edit.player.property.ColorAdjustProperty
import com.lordevio.ui.edit.player.property.Property
import com.lordevio.ui.edit.player.property.TextProperty
import com.lordevio.ui.main.EditScreens
import com.lordevio.ui.main.MainActivity
import com.lordevio.ui.tools.ToolsFragment
import com.lordevio.ui.tools.ToolsScreens
import com.lordevio.ui.tools.editor.DialogEditText
import com.lordevio.ui.tools.editor.EditorView
import com.lordevio.ui.tools.editor.widget.EditTextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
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
class ToolsSeekViewTest {

    @get:Rule
    val folder = TemporaryFolder()

    @After
    fun endLoads() = Glide.tearDown()

    private lateinit var activity: MainActivity
    private lateinit var tools: ToolsFragment
    private lateinit var seek: ToolsSeekView
    private lateinit var player: EditPlayer

    private fun openTools() {
        val (started, shown) = ToolsScreens.openToolsOnClip(folder.root)
        activity = started
        tools = shown
        seek = tools.requireView().findViewById(R.id.toolsSeek)
        player = tools.requireView().findViewById<SurfacePlayerView>(R.id.toolsPlayer).player
    }

    /** The video settles where a gesture sent it (a seek buffers for a moment), then a frame's time passes. */
    private fun frame() {
        EditScreens.waitForReady(player)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    private fun tool(id: Int) {
        tools.requireView().findViewById<View>(id).performClick()
        frame()
    }

    /** Types the text into the open text dialog and taps done. */
    private fun typeText(text: String) {
        val dialog = tools.childFragmentManager.findFragmentByTag(DialogEditText::class.java.name) as DialogEditText
        dialog.requireView().findViewById<EditTextView>(R.id.input).setText(text)
        dialog.requireView().findViewById<View>(R.id.done).performClick()
        frame()
    }

    private val length get() = seek.frames()!!.last().right

    /** Where a time (a fraction of the video) is on the timeline now: the playhead is in its middle. */
    private fun xOf(fraction: Float) = seek.width / 2f - seek.scrollProgress() + fraction * length

    private fun rowOf(property: Property<*>) = seek.findViewForProperty(property)!!.let { it.top + it.height / 2f }

    private val stripRow get() = seek.layoutManager!!.findViewByPosition(seek.adapter!!.itemCount - 1)!!
            .let { it.top + it.height / 2f }

    /** A finger on the timeline goes down at the first x, moves through the others and lifts at the last. */
    private fun drag(y: Float, vararg xs: Float) {
        val time = SystemClock.uptimeMillis()
        val actions = listOf(MotionEvent.ACTION_DOWN) + xs.drop(1).map { MotionEvent.ACTION_MOVE } + MotionEvent.ACTION_UP
        actions.forEachIndexed { i, action ->
            val event = MotionEvent.obtain(time, time, action, xs[minOf(i, xs.lastIndex)], y, 0)
            seek.dispatchTouchEvent(event)
            event.recycle()
        }
        frame()
    }

    /** A tap, confirmed as single once the double-tap time has passed. */
    private fun tap(x: Float, y: Float) {
        drag(y, x)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

    private val selected get() = seek.toolsAdapter!!.stateBehavior.property

    @Test
    fun scrubbingSelectingAndTrimmingOnTheTimelineMoveTheVideoAndReachTheExport() {
        openTools()
        // the colour adjustment tab toggles its row on the timeline
        tool(R.id.colorAdjustment)
        tool(R.id.colorAdjustment)
        assertEquals(emptyList<Property<*>>(), ToolsScreens.properties(tools))
        tool(R.id.colorAdjustment)
        tool(R.id.text)
        typeText("Hello")
        val text = ToolsScreens.properties(tools)!![1] as TextProperty
        assertTrue(ToolsScreens.properties(tools)!![0] is ColorAdjustProperty)
        val overlay = tools.requireView().findViewById<EditorView>(R.id.toolsEditor).getChildAt(0)

        // dragging the frame strip to the left scrubs forward: the video's position follows the strip
        drag(stripRow, 600f, 560f, 520f, 480f)
        assertTrue(seek.scrollProgress() > length / 2)
        assertEquals(seek.scrollProgress().toFloat() / length, player.fraction, 0.02f)

        // a tap on the text's bar selects it (and opens its text); a tap on the strip clears the selection
        tap(xOf(0.5f), rowOf(text))
        assertSame(text, selected)
        typeText("Hello")
        tap(seek.width / 2f, stripRow)
        assertNull(selected)

        // dragging the bar's end edge trims it; the playhead follows the edge
        drag(rowOf(text), xOf(1f), xOf(1f) - 20f, xOf(0.5f))
        assertEquals(0.5f, text.end, 0.01f)
        assertEquals(0f, text.start)
        assertEquals(0.5f, player.fraction, 0.02f)

        // the text shows only while the playhead is inside its range
        drag(stripRow, 300f, 340f, 380f)
        assertTrue(player.fraction < 0.45f)
        assertEquals(View.VISIBLE, overlay.visibility)
        drag(stripRow, 500f, 460f, 420f, 380f)
        assertTrue(player.fraction > 0.55f)
        assertTrue(overlay.visibility != View.VISIBLE)

        val data = ToolsScreens.apply(activity, tools).toolsProcessing!!
        assertEquals(listOf(0f to text.end), data.texts.map { it.start to it.end })
        assertTrue(data.getAllProperties().first() is ColorAdjustProperty)
    }

    @Test
    fun timelineKeepsToTheVideoAndTheOtherEdgeAndMovesTheSelection() {
        openTools()
        tool(R.id.colorAdjustment)
        tool(R.id.text)
        typeText("Hi")
        val (adjust, text) = ToolsScreens.properties(tools)!!

        // a scrub stops at the video's ends
        drag(stripRow, 700f, 650f, 100f, 20f)
        assertEquals(length.toFloat(), seek.scrollProgress().toFloat(), 1f)
        assertEquals(1f, player.fraction, 0.02f)
        drag(stripRow, 20f, 70f, 600f, 700f)
        assertEquals(0f, seek.scrollProgress().toFloat(), 1f)
        assertEquals(0f, player.fraction, 0.02f)

        // a start edge dragged past the end stops there; a bar so closed opens again
        drag(rowOf(text), xOf(0f), xOf(0f) + 20f, xOf(1f) + 100f)
        assertEquals(1f to 1f, text.start to text.end)
        drag(rowOf(text), xOf(1f), xOf(1f) - 20f, xOf(0.5f))
        assertEquals(0.5f, text.start, 0.01f)
        assertEquals(1f, text.end)

        // a tap on another bar moves the selection there; a tap beside the bars clears it
        tap(xOf(0.5f), rowOf(adjust))
        assertSame(adjust, selected)
        tap(xOf(0.75f), rowOf(text))
        assertSame(text, selected)
        typeText("Hi")
        tap(xOf(0.25f), rowOf(text))
        assertNull(selected)
    }
}
