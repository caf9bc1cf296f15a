/*
 * Starts MainActivity and checks that consent was given to the AppLovin and InMobi networks. It
 * then checks that an interstitial request no network fills never calls the whenPrepared callback,
 * even after the activity pauses and resumes.
 */
package com.lordevio.ui.ads

import com.applovin.sdk.AppLovinPrivacySettings
import com.google.ads.mediation.inmobi.InMobiConsent
import com.lordevio.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InterstitialAdControllerTest {

    @Test
    fun startGivesConsentAndSetsUpTheInterstitialThatNeverFills() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity.get()))
        assertEquals("1", InMobiConsent.getConsentObj().getString("gdpr"))

        val controller = AdController.getController()
        var prepared = false
        controller.whenPrepared { prepared = true }
        // No ad network fills: the caller is never called back and nothing is shown.
        controller.showInterstitial()
        // The pause and resume run before the check, so any callback tied to the activity's
        // lifecycle would already have fired.
        activity.pause().resume()
        assertEquals(false, prepared)
    }
}
