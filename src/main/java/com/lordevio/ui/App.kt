package com.lordevio.ui

import android.content.Context
import android.os.Build
import android.os.Handler
import androidx.appcompat.app.AppCompatDelegate
import app.ffmpeg.command.CommandStateStore
import app.common.core.di.AppComponent
import app.common.core.network.NetworkComponent
import app.common.core.notify.NotifyComponent
import app.predict.network.PricesRepository
import com.lordevio.core.filter.component.FilterComponent
import com.lordevio.core.notify.push.PushManager
import com.lordevio.ui.ads.AdController
import com.lordevio.ui.audio.component.AudioComponent
import com.lordevio.ui.base.billing.PurchaseManager
import com.lordevio.ui.base.data.preferences.AppPreferences
import com.lordevio.ui.base.data.preferences.FirebasePreferences
import com.lordevio.ui.base.data.preferences.RatePreferences
import com.lordevio.ui.base.data.preferences.UiPreferences
import com.google.firebase.FirebaseApp
import com.my.tracker.MyTracker
import f.r.b

class App : b() {

    /**
     * Order matters: every later step reads through appComponent, and Firebase is initialized
     * before notifications and prices are started.
     */
    override fun onCreate() {
        super.onCreate()
        initAppComponent()
        initFirebase()
        enableVectorFromResources()
        initTracker()
        initAds()
        initFresco()
        startNotifications()
        getAnalyticsManager().refreshPrices()
    }

    /**
     * This Application-level step only sets consent flags. The ad SDK and ad unit are set up later
     * for each activity through initialize.
     */
    private fun initAds() {
        AdController.getController().init(this)
    }

    private fun initAppComponent() {
        appComponent = AppComponent.create(this)
    }

    private fun initFresco() {
        f.k.c.a.f(f.k.b.a(this))
    }

    private fun initFirebase() {
        FirebaseApp.initializeApp(this)
    }

    private fun initTracker() {
        MyTracker.initTracker("MYTRACKER_SDK_KEY", this)
    }

    private fun startNotifications() {
        getNotifyComponent().rescheduleAll()
    }

    /**
     * Compat vector loading from resources is switched on only at API 21 and below.
     */
    private fun enableVectorFromResources() {
        if (Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }

    companion object {
        /**
         * Set once in onCreate. Any getter below that is called before that throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var appComponent: AppComponent

        fun getAppComponent(): AppComponent = appComponent

        fun getFilterComponent(): FilterComponent {
            return getAppComponent().filterComponent()
        }

        fun getEditorComponent(): CommandStateStore {
            return getAppComponent().commandStore()
        }

        fun getAppContext(): Context {
            return getAppComponent().context()
        }

        fun getPreferencesComponent(): FirebasePreferences {
            return getAppComponent().firebasePreferences()
        }

        fun getAudioComponent(): AudioComponent {
            return getAppComponent().audioComponent()
        }

        fun getHandler(): Handler {
            return getAppComponent().handler()
        }

        /**
         * Returns the PricesRepository; releaseComponents also clears its preferences.
         */
        fun getAnalyticsManager(): PricesRepository {
            return getAppComponent().pricesRepository()
        }

        fun getBillingManager(): PurchaseManager {
            return getAppComponent().purchaseManager()
        }

        fun getDataPreferences(): UiPreferences {
            return getAppComponent().uiPreferences()
        }

        fun getNotifyComponent(): NotifyComponent {
            return getAppComponent().notifyComponent()
        }

        fun getPushManager(): PushManager {
            return getAppComponent().pushManager()
        }

        fun getRemoteComponent(): NetworkComponent {
            return getAppComponent().networkComponent()
        }

        fun getSettingsPreferences(): RatePreferences {
            return getAppComponent().ratePreferences()
        }

        /**
         * Returns AppPreferences; getRemoteComponent is the getter that returns NetworkComponent.
         */
        fun getNetworkComponent(): AppPreferences {
            return getAppComponent().appPreferences()
        }

        /**
         * Clears five stores in turn. Each is reached through appComponent, so this needs onCreate
         * to have run.
         */
        fun releaseComponents() {
            getNetworkComponent().clear()
            getPreferencesComponent().clear()
            getSettingsPreferences().clear()
            getDataPreferences().clear()
            getAnalyticsManager().getPreferences().clear()
        }
    }
}
