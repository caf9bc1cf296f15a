/*
 * Tests the text dialog of the tools screen. The dialog opens from the text tool or from a tap on
 * a placed text, styles the text through its colour and font lists and its alignment and fill
 * buttons, and saves with done. Each test starts on a silent clip reached through ToolsScreens,
 * then reads the outcome from the TextProperty items on the timeline. Fonts sit in packs that are
 * not bought unless a test marks them purchased, so a font tap either opens the PackActivity store
 * or just sets the font. One test saves the activity state and sends it through a Parcel to
 * rebuild the app as after a kill. It then checks that the open dialog comes back with its text.
 */
package com.lordevio.ui.tools.editor

import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lordevio.ui.App
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.core.items.FontPack
import com.lordevio.ui.edit.player.property.TextProperty
import com.lordevio.ui.main.MainActivity
import com.lordevio.ui.tools.ToolsFragment
import com.lordevio.ui.tools.ToolsScreens
import com.lordevio.ui.tools.ToolsScreens.idle
import com.lordevio.ui.tools.editor.widget.EditTextView
import com.lordevio.ui.tools.editor.widget.text.Style
import com.lordevio.v3.store.PackActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import photo.and.video.collage.R
import testing.TestMedia
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DialogEditTextTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Tearing Glide down after each test stops its loads, so none carries into the next test.
     */
    @After
    fun endLoads() = Glide.tearDown()

    private fun openTools(): ToolsFragment {
        val (_, tools) = ToolsScreens.openToolsOnClip(folder.root)
        // Activities started on the way in are dropped, so nextStartedActivity later returns only
        // what the dialog starts.
        shadowOf(app).clearNextStartedActivities()
        return tools
    }

    /**
     * The dialog is a child of the tools fragment, found by its class name as the tag; null means
     * it is not shown.
     */
    private fun ToolsFragment.dialog() = childFragmentManager.findFragmentByTag(DialogEditText::class.java.name) as DialogEditText?

    private fun DialogEditText.tap(id: Int) = requireView().findViewById<View>(id).performClick()

    /** Taps the row of a list in the dialog, laying the list out first as a frame would. */
    private fun DialogEditText.tapRow(list: Int, position: Int) {
        // With no frame run, the list may have no row views yet.
        val recycler = requireView().findViewById<RecyclerView>(list)
        // Measuring it to 4000×200 and laying it out gives it room for the rows these tests reach,
        // up to position 5, so the view holder lookup below finds a row instead of null.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 4000, 200)
        recycler.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    private fun DialogEditText.style() = requireView().findViewById<EditTextView>(R.id.input).style

    /** A finger taps the text on the video (the screen's only overlay), a while after any earlier tap. */
    private fun tapText(tools: ToolsFragment) {
        // A full second of looper time passes first, which keeps this tap apart from the one
        // before and lets pending frames run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val editor = tools.requireView().findViewById<EditorView>(R.id.toolsEditor)
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            val event = MotionEvent.obtain(time, time, it, 10f, 10f, 0)
            // The events go to the editor's first child, the text overlay these tests place; the
            // point 10,10 lies in that child's own coordinates.
            editor.getChildAt(0).dispatchTouchEvent(event)
            event.recycle()
        }
        idle()
    }

    private fun texts(tools: ToolsFragment) = ToolsScreens.properties(tools)!!.filterIsInstance<TextProperty>()

    @Test
    fun colourAlignmentAndFillReachTheTextTheScreenGetsAndALockedFontOpensTheStore() {
        val tools = openTools()
        tools.requireView().findViewById<View>(R.id.text).performClick()
        idle()
        val dialog = tools.dialog()!!
        dialog.requireView().findViewById<EditTextView>(R.id.input).setText("Hello")
        // Colour row 2 gives Style.colors[2], as the style check at the end shows.
        dialog.tapRow(R.id.colors, 2)
        // One alignment tap gives TEXT_END, the cycle's first step, as the third test shows; the
        // fill tap then turns fill on.
        dialog.tap(R.id.alignment)
        dialog.tap(R.id.fill)

        // Every font is in a pack that is not bought: a tap opens the store, told it came from the tools screen.
        dialog.tapRow(R.id.fonts, 0)
        // The font tap starts the store at once, with no idling needed before the queue is read.
        val store = shadowOf(app).nextStartedActivity
        assertEquals(PackActivity::class.java.name, store.component!!.className)
        assertEquals(Tracker.PackSource.MULTISCREEN, Tracker.PackSource.fromBundle(store.getBundleExtra("tracker_data")))
        // Font row 0 belongs to the Casual pack, which the dialog passes to the store as a
        // serializable extra.
        assertEquals(FontPack.Casual, store.getSerializableExtra("pack"))

        dialog.tap(R.id.done)
        idle()
        // done removes the dialog from the child fragment manager.
        assertNull(tools.dialog())
        val text = texts(tools).single()
        assertEquals("Hello", text.text)
        // The saved style equals one built from just the colour, fill and alignment chosen above.
        assertEquals(Style(Style.colors[2], isFill = true, alignment = View.TEXT_ALIGNMENT_TEXT_END), text.style)
    }

    @Test
    fun anEditRestoredAfterTheAppWasKilledKeepsItsTextAndItsLockedFontsStillOpenTheStore() {
        ToolsScreens.warmGraphics()
        val video = TestMedia.video(folder.root, "clip.mp4", 3, audio = false)
        Device.useMediaFile(video)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        var tools = ToolsScreens.openTools(ToolsScreens.start(controller.get()), video)
        tools.requireView().findViewById<View>(R.id.text).performClick()
        idle()
        tools.dialog()!!.requireView().findViewById<EditTextView>(R.id.input).setText("One")
        tools.dialog()!!.tap(R.id.done)
        idle()
        // The first text is saved so that tapText has an overlay to reopen. Its edit is then left
        // unsaved when the state is saved.
        tapText(tools)
        tools.dialog()!!.requireView().findViewById<EditTextView>(R.id.input).setText("Kept")
        tools.dialog()!!.tapRow(R.id.colors, 3)

        // The system kills the app in the background and later starts it again from its saved state.
        val saved = Bundle().also { controller.pause().stop().saveInstanceState(it) }
        // Writing the bundle into a Parcel and reading it back keeps only what can be parcelled,
        // as when the system restores a killed app.
        val parcel = Parcel.obtain().apply { writeBundle(saved); setDataPosition(0) }
        // The test's class loader is given so the app's classes stored in the bundle can be read
        // back.
        val restored = parcel.readBundle(javaClass.classLoader)!!.also { parcel.recycle() }
        // A new activity is set up from the restored bundle, rather than recreated from the first
        // controller.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup(restored)
        idle()
        tools = again.get().currentFragment() as ToolsFragment
        val dialog = tools.dialog()!!
        assertEquals("Kept", dialog.requireView().findViewById<EditTextView>(R.id.input).text.toString())
        // Cleared so the store intent checked next comes from this font tap alone.
        shadowOf(app).clearNextStartedActivities()
        dialog.tapRow(R.id.fonts, 0)
        assertEquals(PackActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        dialog.tap(R.id.done)
        idle()
        // A single item shows that the edit replaced "One" rather than adding a second text, and
        // that it kept colour 3.
        assertEquals(listOf("Kept" to Style.colors[3]), texts(tools).map { it.text to it.style.color })
    }

    @Test
    fun alignmentCyclesFillTogglesAndEditingKeepsOneTextUntilItIsBlank() {
        // Test code makes the fonts bought: a font tap then sets the font and opens nothing.
        FontPack.values().forEach { pack -> pack.inApp?.let { App.purchaseManager.setPurchased(it.selectSku()) } }
        val tools = openTools()
        tools.requireView().findViewById<View>(R.id.text).performClick()
        idle()
        var dialog = tools.dialog()!!
        dialog.requireView().findViewById<EditTextView>(R.id.input).setText("One")
        // Three alignment taps starting from the default pass through END, then START, then back
        // to CENTER, each with its own icon.
        val icons = (0 until 3).map {
            dialog.tap(R.id.alignment)
            dialog.style().alignment to shadowOf(dialog.requireView().findViewById<ImageView>(R.id.alignment).drawable).createdFromResId
        }
        assertEquals(listOf(View.TEXT_ALIGNMENT_TEXT_END to R.drawable.ic_edit_text_alignment_right,
                View.TEXT_ALIGNMENT_TEXT_START to R.drawable.ic_edit_text_alignment_left,
                View.TEXT_ALIGNMENT_CENTER to R.drawable.ic_edit_text_alignment_center), icons)
        // Two fill taps turn fill on and then off again.
        dialog.tap(R.id.fill)
        dialog.tap(R.id.fill)
        assertEquals(false, dialog.style().isFill)
        assertEquals(R.drawable.ic_edit_text_fill_none,
                shadowOf(dialog.requireView().findViewById<ImageView>(R.id.fill).drawable).createdFromResId)
        // With every pack bought, font row 5 sets the font and starts no activity.
        dialog.tapRow(R.id.fonts, 5)
        assertNull(shadowOf(app).nextStartedActivity)
        dialog.tapRow(R.id.colors, 4)
        dialog.tap(R.id.done)
        idle()
        val first = texts(tools).single()
        // Fill off and centre alignment, restored by the full cycles above, equal what
        // Style(colour) alone gives for those fields.
        assertEquals(Style(Style.colors[4]), first.style)

        // Tapping it on the video reopens it with its colour; the edit changes that text, adds none.
        tapText(tools)
        dialog = tools.dialog()!!
        assertEquals(Style.colors[4], dialog.style().color)
        dialog.requireView().findViewById<EditTextView>(R.id.input).setText("Two")
        dialog.tap(R.id.done)
        idle()
        // The same id with the new text shows that the edit updated the existing property.
        assertEquals(listOf(first.id to "Two"), texts(tools).map { it.id to it.text })

        // Emptied, it is removed.
        tapText(tools)
        // Whitespace alone counts as blank, so done removes the text.
        tools.dialog()!!.requireView().findViewById<EditTextView>(R.id.input).setText("  ")
        tools.dialog()!!.tap(R.id.done)
        idle()
        assertEquals(emptyList<TextProperty>(), texts(tools))
    }
}
