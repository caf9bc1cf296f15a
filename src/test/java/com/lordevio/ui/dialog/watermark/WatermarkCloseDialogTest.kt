/*
 * Robolectric tests of the dialog that opens when the watermark on the tools screen is tapped, and
 * of whether the watermark reaches the export's processing data. Each test builds the tools screen
 * on a clip in a temporary folder through openTools. tapInDialog runs one round trip: it clicks
 * the watermark, finds the dialog by its tag, clicks one of its buttons and checks that the dialog
 * is gone. apply clicks Next and reads the ToolsProcessingData from the project of the screen the
 * router shows next. The tests read StoreSheet.started as the record of purchase flows that were
 * started.
 */
package com.lordevio.ui.dialog.watermark

import android.view.View
import com.bumptech.glide.Glide
import com.lordevio.ui.App
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.billing.BillingSkus
import com.lordevio.ui.edit.player.property.ColorAdjustProperty
import com.lordevio.ui.edit.player.property.ToolsProcessingData
import com.lordevio.ui.edit.player.property.WatermarkProperty
import com.lordevio.ui.main.MainActivity
import com.lordevio.ui.main.MainBaseFragment
import com.lordevio.ui.subscription.SubscriptionActivity
import com.lordevio.ui.tools.ToolsFragment
import com.lordevio.ui.tools.ToolsScreens
import com.lordevio.ui.tools.ToolsScreens.idle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import photo.and.video.collage.R
import testing.StoreSheet

/**
 * The qualifiers fix the screen size and density, StoreSheet is installed as a shadow, and the
 * billing client package is instrumented so that shadows can apply to its classes.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [StoreSheet::class], instrumentedPackages = ["com.android.billingclient"])
class WatermarkCloseDialogTest {

    /**
     * Gives each test its own folder for the clip, deleted after the test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * A getter, so every use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Glide is torn down after each test so that its loads and singleton do not carry into the
     * next test.
     */
    @After
    fun endLoads() = Glide.tearDown()

    private fun openTools(): Pair<MainActivity, ToolsFragment> {
        // Cleared first, so that the list holds only this test's purchase starts; the checks that
        // expect exactly one entry depend on this.
        StoreSheet.started.clear()
        return ToolsScreens.openToolsOnClip(folder.root)
    }

    /**
     * Null while the dialog is not showing, which is what tapInDialog's final check relies on.
     */
    private fun dialog(activity: MainActivity) =
            activity.supportFragmentManager.findFragmentByTag(WatermarkCloseDialog::class.java.name) as WatermarkCloseDialog?

    /** Tapping the watermark shows the dialog; the button is tapped and the dialog is gone after. */
    private fun tapInDialog(activity: MainActivity, watermark: View, button: Int) {
        watermark.performClick()
        idle()
        // The !! fails the test if tapping the watermark did not show the dialog.
        dialog(activity)!!.requireView().findViewById<View>(button).performClick()
        idle()
        assertNull(dialog(activity))
    }

    /** Applying hands the router the tools' data; the screen it opens carries it. */
    private fun apply(activity: MainActivity, tools: ToolsFragment): ToolsProcessingData {
        tools.requireView().findViewById<View>(R.id.toolsNext).performClick()
        idle()
        // The !!s fail the test if the shown screen has no project or no tools data.
        return (activity.currentFragment() as MainBaseFragment).project!!.toolsProcessing!!
    }

    @Test
    fun unpaidWatermarkOffersItsRemovalAndProAndStaysInTheExport() {
        val (activity, tools) = openTools()
        val watermark = tools.requireView().findViewById<View>(R.id.watermark)
        assertEquals(View.VISIBLE, watermark.visibility)

        // Remove: the watermark's purchase starts; the store answers unpaid, so it stays.
        tapInDialog(activity, watermark, R.id.removeWatermark)
        // The list holds exactly one start, for the watermark SKU, so the tap began one purchase
        // and no other.
        assertEquals(listOf(BillingSkus.watermarkSku.selectSku()), StoreSheet.started)
        assertTrue(App.settings().showWatermark())

        // Pro: the Pro offer opens, told where it came from.
        shadowOf(app).clearNextStartedActivities()
        tapInDialog(activity, watermark, R.id.pro)
        // Clearing just before this tap makes this the activity that the Pro button started.
        val offer = shadowOf(app).nextStartedActivity
        assertEquals(SubscriptionActivity::class.java.name, offer.component!!.className)
        assertEquals(Tracker.ProSource.WATERMARK_CLOSE, Tracker.ProSource.fromBundle(offer.getBundleExtra("tracker_data")))

        // Close only dismisses.
        tapInDialog(activity, watermark, R.id.close)
        assertNull(shadowOf(app).nextStartedActivity)
        // The count is still 1, so neither Pro nor Close started a purchase.
        assertEquals(1, StoreSheet.started.size)
        assertEquals(View.VISIBLE, watermark.visibility)

        // With nothing else added the export still goes through processing, to burn the watermark in.
        assertEquals(listOf(WatermarkProperty::class.java), apply(activity, tools).getAllProperties().map { it.javaClass })
    }

    @Test
    fun paidWatermarkIsHiddenAndLeftOutOfTheExport() {
        // The store's answer for a bought watermark, given by test code only.
        App.purchaseManager.setPurchased(BillingSkus.watermarkSku.selectSku())
        val (activity, tools) = openTools()
        assertEquals(View.GONE, tools.requireView().findViewById<View>(R.id.watermark).visibility)

        // Colour adjustment gives the export one property of its own, so the list shows that no
        // WatermarkProperty joins it.
        tools.requireView().findViewById<View>(R.id.colorAdjustment).performClick()
        idle()
        assertEquals(listOf(ColorAdjustProperty::class.java), apply(activity, tools).getAllProperties().map { it.javaClass })
    }
}
