/*
 * Robolectric tests that open the settings screen from the main screen, click its rows and check
 * each Intent they start by reading the shadow application's queue of started activities.
 * openSettings builds a fresh MainActivity, passes the router the MainNavHostFragment class name
 * through showToast, clicks the settings button and empties the started-activity queue. tap then
 * spaces each click, waits for a launch and consumes it, so every assertion sees only that row's
 * intent. The second test sets a purchase before each openSettings, so each screen is built with
 * that purchase state.
 */
package com.lordevio.v3.settings

import com.lordevio.ui.main.EditScreens
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lordevio.ui.App
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.billing.BillingSkus
import com.lordevio.ui.main.MainActivity
import com.lordevio.ui.subscription.SubscriptionActivity
import com.lordevio.v3.main.MainNavHostFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import photo.and.video.collage.R

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SettingsFragmentTest {

    /**
     * A getter, so each use reads the application of the test that is running now, not one
     * captured when the class was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Set only by openSettings; tap and visibility throw UninitializedPropertyAccessException if
     * they run before it.
     */
    private lateinit var activity: MainActivity

    /**
     * Runs the main looper's due tasks, so queued fragment commits and click handlers finish
     * before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The main screen the router shows (MainNavHostFragment), then its settings button. */
    private fun openSettings() {
        activity = EditScreens.start()
        activity.router().showToast(MainNavHostFragment::class.java.name)
        // Fragment transactions commit through the main looper, so without this idle the settings
        // button may not exist yet.
        idle()
        activity.findViewById<View>(R.id.settings).performClick()
        idle()
        // A failed navigation stops the test here, not later at a missing row.
        assertTrue(activity.currentFragment() is SettingsFragment)
        // Drops any launches from startup, so the first tap's nextStartedActivity is that row's
        // own intent.
        shadowOf(app).clearNextStartedActivities()
    }

    /** A tap on a settings row; taps closer than the screen's 316 ms debounce count once, so they are spaced. */
    private fun tap(id: Int): Intent {
        // 400 ms leaves 84 ms beyond the 316 ms window, even when the previous tap came just
        // before.
        Thread.sleep(400)
        activity.findViewById<View>(id).performClick()
        // Peeking leaves the intent queued for the next line; polling also catches a launch that
        // lands after performClick returns.
        Device.waitFor(5) { shadowOf(app).peekNextStartedActivity() != null }
        // Reading removes the intent, so the next tap starts with an empty queue.
        return shadowOf(app).nextStartedActivity
    }

    private fun visibility(id: Int) = activity.findViewById<View>(id).visibility

    /**
     * Uses the unpaid state: the Pro banner shows and the plan rows stay hidden.
     */
    @Test
    fun settingsRowsFireTheirIntents() {
        openSettings()
        // The Pro banner, with the drawable its number names.
        assertEquals("settings_banner", app.resources.getResourceEntryName(2131231229))
        assertEquals(View.VISIBLE, visibility(R.id.banner))
        // The banner image is polled until its drawable appears, so the tap does not race the
        // loading.
        Device.waitFor(10) { activity.findViewById<ImageView>(R.id.image).drawable != null }
        val offer = tap(R.id.banner)
        assertEquals(SubscriptionActivity::class.java.name, offer.component!!.className)
        // The tracker_data bundle names where the Pro offer was opened; SETTINGS here, unlike the
        // store test's MAIN_PRO_CARD.
        assertEquals(Tracker.ProSource.SETTINGS, Tracker.ProSource.fromBundle(offer.getBundleExtra("tracker_data")))

        val instagram = tap(R.id.instagram)
        assertEquals(Intent.ACTION_VIEW, instagram.action)
        assertEquals("https://instagram.com/_u/" + app.getString(R.string.social_account_instagram), instagram.dataString)
        // Setting the package limits this VIEW intent to that one app.
        assertEquals("com.instagram.android", instagram.`package`)
        // No VK app on this device: the row is Facebook's.
        assertEquals(app.getString(R.string.social_title_facebook), activity.findViewById<TextView>(R.id.social).text.toString())
        assertEquals("https://www.facebook.com/" + app.getString(R.string.social_account_facebook), tap(R.id.social).dataString)

        val share = tap(R.id.share)
        // Sharing goes through a chooser; the real SEND intent is nested in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        val shared = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, shared.action)
        // Only the ending is checked, so the text before "id=" plus the package name can change
        // freely.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("id=" + app.packageName))

        val mail = tap(R.id.mail)
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        // Uri.encode turns a space in the app name into %20, and that encoded form must appear in
        // the mailto data.
        assertTrue(mail.dataString!!.contains(Uri.encode(app.getString(R.string.app_name))))

        // Checked by class name as a string, with no class reference.
        assertEquals("com.lordevio.ui.policy.DocumentsActivity", tap(R.id.privacy).component!!.className)

        // Unpaid: no plan controls; reset is a debug-build row only.
        assertEquals(View.GONE, visibility(R.id.managePricing))
        assertEquals(View.GONE, visibility(R.id.manageSubscription))
        // The check is only "not VISIBLE", so both GONE and INVISIBLE pass.
        assertTrue(visibility(R.id.resetDebug) != View.VISIBLE)
    }

    @Test
    fun subscribersGetPlanAndSubscriptionControls() {
        // The store reported a monthly subscription (test code: the stand-in answers unpaid).
        App.purchaseManager.setPurchased(BillingSkus.monthlySubs.selectSku())
        openSettings()
        assertEquals(View.VISIBLE, visibility(R.id.managePricing))
        val offer = tap(R.id.managePricing)
        assertEquals(SubscriptionActivity::class.java.name, offer.component!!.className)
        assertEquals(Tracker.ProSource.SETTINGS, Tracker.ProSource.fromBundle(offer.getBundleExtra("tracker_data")))
        val manage = tap(R.id.manageSubscription)
        // The management link ends with package= and this app's package name.
        assertEquals("https://play.google.com/store/account/subscriptions?package=" + app.packageName, manage.dataString)

        // Owning Pro itself leaves nothing to manage.
        App.purchaseManager.setPurchased(BillingSkus.defaultPro.selectSku())
        // Builds a new activity and replaces the old one in the activity field; later lookups use
        // this screen.
        openSettings()
        assertEquals(View.GONE, visibility(R.id.managePricing))
    }
}
