package app.analytics

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.lordevio.ui.App
import com.lordevio.ui.base.billing.BillingSkus
import com.lordevio.ui.base.data.preferences.FirebasePreferences

/**
 * Sends purchase events to analytics and answers the remote watermark settings that
 * FirebasePreferences keeps (stored with putConfig as "true"/"false"; unset means on).
 */
class EventTracker(
    private val analytics: FirebaseAnalytics,
    private val preferences: FirebasePreferences
) {

    fun trackPurchase(sku: String) {
        analytics.logEvent(EVENT_PURCHASE, Bundle().apply { putString(PARAM_SKU, sku) })
        preferences.markTrackSuccess()
    }

    /**
     * The watermark is shown while the watermark in-app (or Pro) is not owned.
     */
    fun showWatermark(): Boolean =
        isConfigEnabled(CONFIG_WATERMARK) && !App.billing().isInAppUnlocked(BillingSkus.watermarkSku)

    private fun isConfigEnabled(key: String): Boolean =
        preferences.getString("${key}_config")?.toBoolean() ?: true

    companion object {
        private const val EVENT_PURCHASE = "purchase"
        private const val PARAM_SKU = "sku"
        private const val CONFIG_WATERMARK = "watermark"
    }
}
