/*
 * Application entry point that builds the dependency graph in onCreate and exposes its objects
 * through static companion accessors. onCreate stores the instance and creates the AppComponent.
 * It then initializes Firebase, vector drawables, the tracker and ads, starts the notification
 * alarms and refreshes prices. Every companion accessor reads the lateinit appComponent, so none
 * may run before initAppComponent. The many aliases of one getter give Kotlin and Java callers
 * different names for the same lookup. releaseComponents empties prefixed entries across the
 * preference stores.
 */
package com.lordevio.ui

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Handler
import androidx.appcompat.app.AppCompatDelegate
import app.ffmpeg.command.CommandStateStore
import app.analytics.EventTracker
import app.di.AppComponent
import app.notification.NotificationHelper
import app.predict.network.PricesRepository
import com.lordevio.core.filter.repository.FilterRepository
import com.lordevio.core.notify.push.PushManager
import com.lordevio.ui.ads.AdController
import com.lordevio.ui.audio.component.AudioComponent
import com.lordevio.ui.base.billing.PurchaseManager
import com.lordevio.ui.base.data.preferences.AppPreferences
import com.lordevio.ui.base.data.preferences.FirebasePreferences
import com.lordevio.ui.base.data.preferences.PredictPreferences
import com.lordevio.ui.base.data.preferences.RatePreferences
import com.lordevio.ui.base.data.preferences.UiPreferences
import com.google.firebase.FirebaseApp
import com.my.tracker.MyTracker

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Must come before startNotifications and getPricesRepository: both read the lateinit
        // component and would throw UninitializedPropertyAccessException if it were unset.
        initAppComponent()
        initFirebase()
        enableVectorFromResources()
        initTracker()
        initAds()
        startNotifications()
        getPricesRepository().refreshPrices()
    }

    private fun initAds() {
        AdController.getController().init(this)
    }

    private fun initAppComponent() {
        App.appComponent = AppComponent.create(this)
    }

    /**
     * The graph built in onCreate, reached through the running Application.
     */
    val appComponent: AppComponent get() = getAppComponent()

    /**
     * Instance-side route to the billing object for callers that hold an App.
     */
    fun getPurchaseManager(): PurchaseManager = getBillingManager()

    private fun initFirebase() {
        FirebaseApp.initializeApp(this)
    }

    private fun initTracker() {
        MyTracker.initTracker("MYTRACKER_SDK_KEY", this)
    }

    private fun startNotifications() {
        getNotificationHelper().rescheduleAll()
    }

    private fun enableVectorFromResources() {
        // Only API 21 and lower turn on AppCompat's vector-from-resources support; newer versions
        // skip the call.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }

    companion object {
        /**
         * JvmName renames the Java getter to requireAppComponent because getAppComponent is
         * declared below as a function, and the default getter would clash with it on the JVM. The
         * private setter lets only App assign the field.
         */
        lateinit var appComponent: AppComponent
            @JvmName("requireAppComponent") get
            private set

        /**
         * Set first in onCreate; reading it before then throws.
         */
        lateinit var instance: App
            private set

        fun getAppComponent(): AppComponent = appComponent

        fun appComponent(): AppComponent = appComponent

        /**
         * component, context and billing rename their getters for the same reason, since
         * getComponent, getContext and getBilling exist as functions.
         */
        val component: AppComponent
            @JvmName("requireComponent") get() = appComponent

        fun component(): AppComponent = appComponent

        fun getComponent(): AppComponent = appComponent

        val context: Context
            @JvmName("requireContext") get() = getAppContext()

        val app: Context get() = getAppContext()

        fun context(): Context = getAppContext()

        fun getContext(): Context = getAppContext()

        /**
         * Event tracking and the remote settings (watermark flags) share one object.
         */
        fun analytics(): EventTracker = getAppComponent().eventTracker()

        fun settings(): EventTracker = getAppComponent().eventTracker()

        val purchaseManager: PurchaseManager
            @JvmName("requirePurchaseManager") get() = getBillingManager()

        fun purchaseManager(): PurchaseManager = getBillingManager()

        val billing: PurchaseManager
            @JvmName("requireBilling") get() = getBillingManager()

        fun billing(): PurchaseManager = getBillingManager()

        fun getBilling(): PurchaseManager = getBillingManager()

        /**
         * proManager, filters and cleaner all hand back the same getPushManager lookup.
         */
        val proManager: PushManager
            @JvmName("requireProManager") get() = getPushManager()

        fun proManager(): PushManager = getPushManager()

        fun filters(): PushManager = getPushManager()

        fun cleaner(): PushManager = getPushManager()

        fun priceInfo(): PredictPreferences = getAppComponent().getPredictPreferences()

        internal fun commandStateStore(): CommandStateStore = getCommandStateStore()

        internal fun sessionStore(): CommandStateStore = getCommandStateStore()

        val ratePreferences: RatePreferences get() = getSettingsPreferences()

        val preferences: AppPreferences get() = getAppPreferences()

        fun prefs(): UiPreferences = getUiPreferences()

        fun pref(): UiPreferences = getUiPreferences()

        /**
         * The main-thread Handler that views post their frame updates to.
         */
        fun mainHandler(): Handler = getHandler()

        /**
         * Clears only stored preference entries; the component itself stays in place.
         */
        fun resetSettings() = releaseComponents()

        fun getFilterRepository(): FilterRepository {
            return getAppComponent().filter()
        }

        internal fun getCommandStateStore(): CommandStateStore {
            return getAppComponent().preferencesCache()
        }

        fun getAppContext(): Context {
            return getAppComponent().context()
        }

        fun getFirebasePreferences(): FirebasePreferences {
            return getAppComponent().preferencesHelper()
        }

        fun getAudioComponent(): AudioComponent {
            return getAppComponent().audioComponent()
        }

        fun downloadWatcher() = getAudioComponent().downloadWatcher()

        fun getHandler(): Handler {
            return getAppComponent().handler()
        }

        fun getPricesRepository(): PricesRepository {
            return getAppComponent().repository()
        }

        fun getBillingManager(): PurchaseManager {
            return getAppComponent().billingFactory()
        }

        fun getUiPreferences(): UiPreferences {
            return getAppComponent().preferencesStore()
        }

        fun getNotificationHelper(): NotificationHelper {
            return getAppComponent().notificationHelper()
        }

        fun getPushManager(): PushManager {
            return getAppComponent().pushManager()
        }

        fun getSettingsPreferences(): RatePreferences {
            return getAppComponent().preferencesRepository()
        }

        /**
         * Returns AppPreferences.
         */
        fun getAppPreferences(): AppPreferences {
            return getAppComponent().appPreferences()
        }

        /**
         * Calls clearPrefixed on five stores in turn, reaching the prices store through the
         * repository's preferences. A throw in one leaves the later stores untouched.
         */
        fun releaseComponents() {
            getAppPreferences().clearPrefixed()
            getFirebasePreferences().clearPrefixed()
            getSettingsPreferences().clearPrefixed()
            getUiPreferences().clearPrefixed()
            getPricesRepository().preferences.clearPrefixed()
        }
    }
}
