/*
 * Robolectric test that follows the main screen's feature cards into the store list, a pack screen
 * and a pack purchase, checking the Intents, prices and tracking data on the way. The StoreSheet
 * shadow answers every product query with the price "2,99 €" and records each purchase that starts
 * in a shared companion list. row forces a RecyclerView to measure and lay out so that view
 * holders exist, and tapImage clicks a row's image and consumes the launch it causes.
 * StoreSheet.answerPaid later delivers a paid purchase to the client's listener, which unlocks the
 * pack.
 */
package com.lordevio.v3.store

import com.lordevio.ui.main.EditScreens
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.core.items.FilterPack
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.store.StorePackFragment
import com.lordevio.ui.subscription.SubscriptionActivity
import com.lordevio.v3.main.MainNavHostFragment
import com.lordevio.v3.store.widget.StoreItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import photo.and.video.collage.R
import testing.StoreSheet

/**
 * Robolectric shadows only instrumented classes, so the billing package is listed to let
 * StoreSheet replace BillingClient methods.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [StoreSheet::class], instrumentedPackages = ["com.android.billingclient"])
class StoreFragmentTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * 720 px is the screen's 360dp at xhdpi (2x). The 20000 px exact height lays out far more rows
     * than the screen would.
     */
    private fun row(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 20000)
        // Returns null for a position that was not laid out, and the !! then throws.
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun tapImage(row: View): Intent {
        row.findViewById<View>(R.id.image).performClick()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun storeListsThePacksAndOpensAPackOrTheProOffer() {
        // started lives in a companion object and persists between tests; clearing it keeps older
        // skus out of the check after Buy.
        StoreSheet.started.clear()
        val main = EditScreens.start()
        main.router().showToast(MainNavHostFragment::class.java.name)
        idle()
        // Empties the queue so the card click's intent is read first.
        shadowOf(app).clearNextStartedActivities()

        // The main screen's cards: Pro first, then the packs.
        val features = main.findViewById<RecyclerView>(R.id.features)
        // The click goes on the row itself here, not on its image.
        row(features, 0).performClick()
        assertEquals(Tracker.ProSource.MAIN_PRO_CARD,
            Tracker.ProSource.fromBundle(shadowOf(app).nextStartedActivity.getBundleExtra("tracker_data")))

        main.findViewById<View>(R.id.store).performClick()
        idle()
        assertTrue(main.currentFragment() is StoreFragment)
        val packs = main.findViewById<RecyclerView>(R.id.packs)

        // The promo card sells Pro.
        val offer = tapImage(row(packs, 0))
        assertEquals(SubscriptionActivity::class.java.name, offer.component!!.className)
        assertEquals(Tracker.ProSource.MAIN_PACKS, Tracker.ProSource.fromBundle(offer.getBundleExtra("tracker_data")))

        // A pack row: its title, its price (not bought) and item count; its image opens the pack screen.
        val first = FilterPack.values().first()
        val row = row(packs, 1)
        assertEquals(first.title, row.findViewById<TextView>(R.id.title).text.toString())
        // "2,99 €" is the price StoreSheet gives every product; a space and the formatted item
        // count follow it.
        assertEquals("2,99 € " + app.getString(R.string.number_of_items, first.count), row.findViewById<TextView>(R.id.subtitle).text.toString())
        val pack = tapImage(row)
        assertEquals(PackActivity::class.java.name, pack.component!!.className)
        assertEquals(Tracker.PackSource.MAIN, Tracker.PackSource.fromBundle(pack.getBundleExtra("tracker_data")))

        // The pack screen keeps the tracker data its purchases are reported with; back closes it.
        val packActivity = Robolectric.buildActivity(PackActivity::class.java, pack).setup().get()
        idle()
        val screen = packActivity.currentFragment() as StorePackFragment
        assertEquals(Tracker.PackSource.MAIN, Tracker.PackSource.fromBundle(screen.getTrackerData()))

        // It shows the pack opened: its title, its items as store cells, its price.
        val view = screen.requireView()
        assertEquals(first.title, view.findViewById<TextView>(R.id.title).text.toString())
        val items = view.findViewById<RecyclerView>(R.id.items)
        // Titles are compared in order; each row call lays out the list again before its holder is
        // fetched.
        assertEquals(first.items.map { it.title }, (0 until first.count).map {
            (row(items, it) as StoreItemView).findViewById<TextView>(R.id.title).text.toString()
        })
        assertEquals("2,99 €", view.findViewById<TextView>(R.id.price).text.toString())

        // Buy starts the pack's purchase; the stand-in store answers unpaid, so the pack stays locked.
        view.findViewById<View>(R.id.buy).performClick()
        idle()
        // StoreSheet records the sku from the flow's SkuDetails and then calls through to
        // BillingClient.launchBillingFlow.
        assertEquals(listOf(first.inApp.selectSku()), StoreSheet.started)
        // That body reports BILLING_UNAVAILABLE with no purchases to the listener, so the pack
        // stays locked.
        assertFalse(first.isAvailable())

        // A paid answer unlocks the pack and tracks it as bought from the store.
        StoreSheet.answerPaid(packActivity, first.inApp.selectSku())
        assertTrue(first.isAvailable())
        // Checks the exact text of the last message logged under the MyTracker tag.
        assertEquals("01. pack [buy pack] {name=main, price_id=0}", ShadowLog.getLogsForTag("MyTracker").last().msg)
        packActivity.onBackPressed()
        // Back closes the pack screen, so the activity is finishing.
        assertTrue(packActivity.isFinishing)
    }
}
