/*
 * Single shared interstitial controller built on Google Mobile Ads with mediation adapters. init,
 * called from Application.onCreate, only sets consent flags; initialize must follow with an
 * Activity to start MobileAds, create the ad with its unit id and listener, and begin loading.
 * loadAd, whenPrepared, showInterstitial and release all read the lateinit interstitialAd, so
 * calling them before initialize throws. Loading restarts when an ad opens or closes. A waiting
 * onPrepared callback runs once: at registration if an ad is already loaded, otherwise on the next
 * onAdLoaded.
 */
package com.lordevio.ui.ads

import android.app.Activity
import android.app.Application
import android.content.Context
import app.log.CrashLogger
import app.common.core.util.Flavor
import com.applovin.sdk.AppLovinPrivacySettings
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter
import com.google.ads.mediation.inmobi.InMobiConsent
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.my.target.common.MyTargetPrivacy
import com.tapjoy.Tapjoy
import com.unity3d.ads.metadata.MetaData
import com.ironsource.mediationsdk.IronSource
import org.json.JSONException
import org.json.JSONObject
import photo.and.video.collage.R

object InterstitialAdController : AdController {

    private fun loadAd() {
        // Skips the request while a load is in flight, so onAdOpened and onAdClosed can both call
        // this without stacking loads.
        if (!interstitialAd.isLoading)
            interstitialAd.loadAd(AdRequest.Builder().build())
    }

    /**
     * Sends the consent values to each mediation SDK, as given, before any ad request.
     */
    private fun initConsent(context: Context) {
        AdColonyMediationAdapter.getAppOptions().run {
            setPrivacyFrameworkRequired("GDPR", true)
            setPrivacyConsentString("GDPR", "1")
        }
        AppLovinPrivacySettings.setHasUserConsent(true, context)

        JSONObject().apply {
            try {
                put("gdpr_consent_available", true)
                put("gdpr", "1")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }.run(InMobiConsent::updateGDPRConsent)

        IronSource.setConsent(true)
        MyTargetPrivacy.setUserConsent(true)
        Tapjoy.setUserConsent("1")
        MetaData(context).let {
            it.set("gdpr.consent", true)
            it.commit()
        }
    }

    override fun whenPrepared(onPrepared: (AdController) -> Unit) {
        loadAd()
        // Only the latest callback is kept; a second call before a load replaces the first.
        InterstitialAdController.onPrepared = onPrepared
        if (interstitialAd.isLoaded) {
            // Already loaded, so it runs now and is cleared, which keeps onAdLoaded from running
            // it again.
            InterstitialAdController.onPrepared?.invoke(this)
            InterstitialAdController.onPrepared = null
        }
    }

    override fun init(app: Application) {
        initConsent(app)
    }

    override fun initialize(activity: Activity) {
        MobileAds.initialize(activity, InitCallback)
        interstitialAd = InterstitialAd(activity).apply {
            // Flavor.isRunningTest picks the test unit id string resource.
            adUnitId = activity.getString(if (Flavor.isRunningTest) R.string.admob_app_unit_id_for_tests else R.string.admob_app_unit_id)
            adListener = AdEventListener()
        }
        loadAd()
    }

    private object InitCallback : OnInitializationCompleteListener {
        override fun onInitializationComplete(initialisationStatus: InitializationStatus) {}
    }

    private class AdEventListener : AdListener() {
        override fun onAdClosed() {
            InterstitialAdController.loadAd()
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            CrashLogger.logObject(loadAdError.message)
        }

        override fun onAdLoaded() {
            // Fires the pending callback once and clears it; if whenPrepared was not called,
            // nothing waits.
            InterstitialAdController.onPrepared?.invoke(InterstitialAdController)
            InterstitialAdController.onPrepared = null
        }

        override fun onAdOpened() {
            InterstitialAdController.loadAd()
        }
    }

    override fun release() {
        // With the listener gone, later ads no longer reload on close or run onPrepared.
        interstitialAd.adListener = null
    }

    override fun onPause(activity: Activity) {
        IronSource.onPause(activity)
    }

    override fun onResume(activity: Activity) {
        IronSource.onResume(activity)
    }

    override fun showInterstitial() {
        // Does nothing if no ad is loaded yet; callers that want to wait use whenPrepared.
        if (interstitialAd.isLoaded)
            interstitialAd.show()
    }

    var onPrepared: ((AdController) -> Unit)? = null
    private lateinit var interstitialAd: InterstitialAd
}
