/*
 * Picks filters and frames in the tools panels and checks that a locked item opens the store bar
 * instead of being added, while free or bought items become FilterProperty entries. The StoreSheet
 * shadow records each purchase flow started. openTools empties that record, so every test starts
 * from none. pick opens a tool's list, forces a layout so the wanted row exists, taps it and then
 * done. Each test reads the result from the tools' properties or from the store bar's views. A
 * purchase is made to count only through the purchase manager's setPurchased.
 */
package com.lordevio.ui.tools.widget.bottom

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lordevio.core.items.Filter
import com.lordevio.core.items.FilterPack
import com.lordevio.core.items.Frame
import com.lordevio.ui.App
import com.lordevio.ui.base.billing.BillingSkus
import com.lordevio.ui.edit.player.property.FilterProperty
import com.lordevio.ui.main.MainActivity
import com.lordevio.ui.tools.ToolsFragment
import com.lordevio.ui.tools.ToolsScreens
import com.lordevio.ui.tools.ToolsScreens.idle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import photo.and.video.collage.R
import testing.StoreSheet

/**
 * The billing client package is instrumented so that Robolectric can apply the StoreSheet shadow
 * to classes inside it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [StoreSheet::class], instrumentedPackages = ["com.android.billingclient"])
class BottomStoreViewTest {

    @get:Rule
    val folder = TemporaryFolder()

    @After
    fun endLoads() = Glide.tearDown()

    private fun openTools(): Pair<MainActivity, ToolsFragment> {
        // The record is cleared first, so the single purchase expected later cannot be mixed up
        // with earlier starts.
        StoreSheet.started.clear()
        return ToolsScreens.openToolsOnClip(folder.root)
    }

    /** Opens the tool's list, taps the item at that position and then done. */
    private fun pick(tools: ToolsFragment, tool: Int, panel: Int, position: Int) {
        tools.requireView().findViewById<View>(tool).performClick()
        idle()
        val list = tools.requireView().findViewById<RecyclerView>(panel)
        // Scrolling alone does not bind rows under Robolectric. An exact 720 × 200 px measure and
        // layout (360 dp wide at xhdpi) creates the holder at that position, so the lookup below
        // is not null.
        list.scrollToPosition(position)
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 200)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        tools.requireView().findViewById<BottomItemsView>(R.id.toolsItems).findViewById<View>(R.id.done).performClick()
        idle()
    }

    private fun store(tools: ToolsFragment) = tools.requireView().findViewById<BottomStoreView>(R.id.toolsStore)

    private fun filters(tools: ToolsFragment) = ToolsScreens.properties(tools)!!.filterIsInstance<FilterProperty>().map { it.key }

    @Test
    fun aLockedFilterShowsTheStoreBarWhoseProButtonStartsThePurchaseAndTheFilterStaysLocked() {
        val (activity, tools) = openTools()
        // The enum's ordinal serves as the adapter position, which relies on the list following
        // enum order.
        pick(tools, R.id.filters, R.id.filtersPanel, Filter.Grayscale.ordinal)
        val store = store(tools)
        assertTrue(store.isOpened)
        assertFalse(tools.requireView().findViewById<BottomItemsView>(R.id.toolsItems).isOpened)
        assertEquals(Filter.Grayscale.title, store.findViewById<TextView>(R.id.title).text.toString())
        // The locked filter was not added to the properties.
        assertEquals(emptyList<Filter>(), filters(tools))

        // In this edition the bar hides its link to the store and the pack's unlock button: it offers Pro.
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE, View.GONE),
                listOf(R.id.description, R.id.arrow, R.id.unlock).map { store.findViewById<View>(it).visibility })
        store.findViewById<View>(R.id.pro).performClick()
        idle()
        // Exactly one purchase flow was started, and it was for the default Pro sku.
        assertEquals(listOf(BillingSkus.defaultPro.selectSku()), StoreSheet.started)
        // Starting the purchase does not unlock anything without an answer from the store.
        assertFalse(Filter.Grayscale.isAvailable())

        // Back closes the bar, the screen stays.
        activity.onBackPressed()
        idle()
        assertFalse(store.isOpened)
        assertTrue(activity.currentFragment() is ToolsFragment)
    }

    @Test
    fun freeAndBoughtItemsApplyWhileALockedFrameShowsTheBar() {
        val (activity, tools) = openTools()
        pick(tools, R.id.filters, R.id.filtersPanel, Filter.Filter1.ordinal)
        assertFalse(store(tools).isOpened)
        assertEquals(listOf(Filter.Filter1), filters(tools))

        pick(tools, R.id.frames, R.id.framesPanel, Frame.Rainbow.ordinal)
        assertTrue(store(tools).isOpened)
        assertEquals(Frame.Rainbow.title, store(tools).findViewById<TextView>(R.id.title).text.toString())
        // Only Filter1 remains; the locked Rainbow frame was not added.
        assertEquals(1, ToolsScreens.properties(tools)!!.size)
        activity.onBackPressed()
        idle()

        // The store's answer for a bought pack, given by test code only: its filter now applies.
        App.purchaseManager.setPurchased(FilterPack.BlackAndWhite.inApp.selectSku())
        pick(tools, R.id.filters, R.id.filtersPanel, Filter.Grayscale.ordinal)
        assertFalse(store(tools).isOpened)
        // New filters are added after the existing ones, in the order they were picked.
        assertEquals(listOf(Filter.Filter1, Filter.Grayscale), filters(tools))
    }
}
