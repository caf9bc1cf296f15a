/*
 * Tests the Pro subscription screen under Robolectric. Each test starts the app through
 * EditScreens and has the router ask for the offer. It then builds SubscriptionActivity from the
 * exact intent the router started. The first test fills the purchase manager's price cache before
 * opening. It then checks the shown prices, the trial line and the terms links, and that a
 * purchase with no paid answer leaves everything locked. The second test answers the store sheet
 * as paid through StoreSheet, then checks the unlock, the watermark setting and that the congrats
 * dialog closes the screen. Choreographer frames are paused after opening, so the screen moves on
 * only through idle() steps.
 */
package com.lordevio.ui.subscription

import com.lordevio.ui.main.EditScreens
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.SkuDetails
import com.lordevio.ui.App
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.billing.BillingSkus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration
import photo.and.video.collage.R
import testing.StoreSheet

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SubscriptionFragmentTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The header's stories advance for ever, so frames come only as the clock is moved on (or idling never
     * ends); each step lets 50 ms of frames and tasks run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Polls against the wall clock, not looper time. Each round moves the main looper 50 ms, then
     * sleeps 50 ms so other threads can finish their work. After about 5 s the check throws with
     * its message, so a condition that never holds fails the test instead of hanging it.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "still waiting after 5 s" }
            idle()
            Thread.sleep(50)
        }
    }

    /** From the start screen the router opens the Pro offer; the started activity is then run. */
    private fun openOffer(source: Tracker.ProSource): SubscriptionActivity {
        val main = EditScreens.start()
        // Earlier starts, such as the main screen's own, are dropped, so the next started activity
        // read below is the one the router has just requested.
        shadowOf(app).clearNextStartedActivities()
        main.router().openSubscription(source.toBundle())
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(SubscriptionActivity::class.java.name, intent.component!!.className)
        // With frames paused, frame callbacks run only as idle() moves the looper clock 50 ms at a
        // time, so the endless header animation cannot keep idling from ending.
        ShadowChoreographer.setPaused(true)
        // The activity is built from the router's intent, so its extras, including the tracker
        // bundle checked later, are the ones the router wrote.
        return Robolectric.buildActivity(SubscriptionActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun price(activity: SubscriptionActivity, plan: Int) =
        activity.findViewById<View>(plan).findViewById<TextView>(R.id.price).text.toString()

    @Test
    fun proOfferShowsThePlansAndTheTermsAndThePurchaseEndsUnpaid() {
        // The store's price list as the billing client caches it.
        App.purchaseManager.cacheSkuDetails(mapOf(
            BillingSkus.monthlySubs.selectSku() to SkuDetails(BillingSkus.monthlySubs.selectSku(), "subs", "3,49 €", 3_490_000),
            BillingSkus.yearlySubs.selectSku() to SkuDetails(BillingSkus.yearlySubs.selectSku(), "subs", "19,99 €", 19_990_000)))
        // The cache is filled before the screen opens, so the plans shown below take their prices
        // from these two entries.
        val activity = openOffer(Tracker.ProSource.SETTINGS)
        val fragment = activity.currentFragment() as SubscriptionFragment
        assertEquals(Tracker.ProSource.SETTINGS,
            Tracker.ProSource.fromBundle(fragment.requireArguments().getBundle("tracker_data")))
        // The asserted labels keep only the whole units: the cached 3,49 € shows as "3 €" and
        // 19,99 € shows as "19 €".
        assertEquals("3 €", price(activity, R.id.month))
        assertEquals("19 €", price(activity, R.id.year))
        // The year plan's extra line is the free-week trial string, formatted with that same
        // yearly label.
        assertEquals(activity.getString(R.string.subscribe_free_week_trial, "19 €"),
            activity.findViewById<View>(R.id.year).findViewById<TextView>(R.id.additional).text.toString())
        val unlock = activity.findViewById<TextView>(R.id.unlock)
        assertEquals(activity.getString(R.string.subscribe_pro_continue), unlock.text.toString())

        // The terms links: terms of use, then the privacy policy.
        val terms = activity.findViewById<TextView>(R.id.terms)
        // getSpans returns the links in text order, so the opened list has terms of use before the
        // privacy policy.
        val links = (terms.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        val opened = links.map { link ->
            Thread.sleep(400) // taps closer than the screen's 316 ms debounce count once
            link.onClick(terms)
            // A link's activity may be queued only after the tap returns, so the test waits for it
            // before taking it off the queue.
            waitFor { shadowOf(app).peekNextStartedActivity() != null }
            shadowOf(app).nextStartedActivity.getStringExtra("link")
        }
        assertEquals(listOf("file:///android_asset/docs/tou.html", "file:///android_asset/docs/policy.html"), opened)

        // Continue with the year plan: the stand-in store answers unpaid, the screen stays and nothing unlocks.
        unlock.performClick()
        idle()
        // In these tests isRestricted() turns true only after a paid answer, so false here means
        // nothing was unlocked.
        assertFalse(App.purchaseManager.isRestricted())
        assertNull(activity.supportFragmentManager.findFragmentByTag(CongratsDialog::class.java.name))
        assertFalse(activity.isFinishing)

        // Back leaves the Pro screen at once (no blank frame).
        activity.onBackPressed()
        // The back press finishes the activity at once, with no idling in between.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aPaidPurchaseShowsCongratsAndUnlocksPro() {
        val activity = openOffer(Tracker.ProSource.MAIN_PRO_CARD)
        // The forever plan is picked before Continue is tapped; the paid answer below names
        // BillingSkus.defaultPro.
        activity.findViewById<View>(R.id.forever).performClick()
        activity.findViewById<View>(R.id.unlock).performClick()
        idle()
        assertFalse(App.purchaseManager.isRestricted())
        // Before the store answers, the watermark still shows and the purchase manager still
        // reports false.
        assertTrue(App.settings().showWatermark())

        StoreSheet.answerPaid(activity, BillingSkus.defaultPro.selectSku())
        assertTrue(App.purchaseManager.isRestricted())
        assertFalse(App.settings().showWatermark())
        // One paid answer on the Pro SKU both sets isRestricted and unlocks the watermark in-app
        // item.
        assertTrue(App.purchaseManager.isInAppUnlocked(BillingSkus.watermarkSku))
        val congrats = activity.supportFragmentManager.findFragmentByTag(CongratsDialog::class.java.name)
        assertNotNull(congrats)
        // The dialog's button finishes the activity once the looper has run the work it posted.
        congrats!!.requireView().findViewById<View>(R.id.button).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }
}
