/*
 * Answers billing questions for the UI from per-sku data kept in PurchasePreferences.
 * cacheSkuDetails and updatePurchases write prices and ownership, and the query methods later read
 * them back without calling the billing client. Unlock checks go through isInAppUnlocked, which
 * consults CollageConfig and isRestricted (Pro or a subscription owned) before looking at an
 * in-app's own skus.
 */
package com.lordevio.ui.base.billing

import app.log.CollageConfig
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.lordevio.core.items.PackItem
import com.lordevio.ui.base.data.preferences.GiftPreferences
import com.lordevio.ui.base.data.preferences.PurchasePreferences

class PurchaseManager(
        private val purchasePreferences: PurchasePreferences,
        giftPreferences: GiftPreferences
) {

    /**
     * Starts true; when false, isInAppUnlocked returns false for any in-app unless pro features
     * are off or Pro or a subscription is owned.
     */
    private var enabled: Boolean = true

    private fun isOwned(sku: String): Boolean {
        return purchasePreferences.isPurchased(sku)
    }

    /**
     * Whether the sku is marked as purchased
     */
    private fun isPurchasedSku(sku: String): Boolean {
        return purchasePreferences.isPurchased(sku)
    }

    /**
     * Price in units * 1,000,000. 99.9$ = 99_900_000L
     */
    fun getPriceMicros(sku: String): Long {
        // Reads the priceAmountMicros value stored by cacheSkuDetails.
        return purchasePreferences.getAmount(sku)
    }

    /**
     * Price in currency. 99.9$
     */
    fun getPriceLabel(inApp: InApp): String {
        // When CollageConfig reports debug mode, a fixed label replaces the cached price.
        if (CollageConfig.isDebugMode()) return "99.9$"
        return purchasePreferences.getPrice(inApp.selectSku())
    }

    fun getPriceLabel(sku: String): String {
        return purchasePreferences.getPrice(sku)
    }

    /**
     * Whole units of the price followed by the characters of the price label
     * that are neither digits nor commas.
     */
    fun getFormattedPrice(inApp: InApp): String {
        return getFormattedPrice(inApp.selectSku())
    }

    fun getFormattedPrice(sku: String): String {
        // Integer division truncates, so 99_900_000 gives 99; a label "99.9$" filters down to
        // ".$", giving "99.$".
        val units = getPriceMicros(sku) / 1_000_000
        val priceLabel = getPriceLabel(sku).filter { it !in '0'..'9' && it != ',' }

        return "$units$priceLabel"
    }

    /**
     * Paid access: the watermark in-app is unlocked (bought, or part of Pro or a subscription).
     */
    fun hasAccess(): Boolean {
        val hasWatermark = isInAppUnlocked(BillingSkus.watermarkSku)
        return hasWatermark
    }

    fun isItemUnlocked(item: PackItem): Boolean {
        val inApp = item.inApp
        return if (inApp != null) {
            isInAppUnlocked(inApp)
        } else {
            // Items with no in-app count as unlocked when pro features are off, Pro or a
            // subscription is owned, or enabled is true.
            !CollageConfig.hasProFeatures()
                    || isRestricted()
                    || enabled
        }
    }

    fun isInAppUnlocked(app: InApp?): Boolean {
        if (app != null) {
            // The Pro and subscription check comes first, so a subscriber unlocks every in-app
            // without owning its skus.
            return if (!CollageConfig.hasProFeatures() || isRestricted()) true
            else if (enabled) app.skus.any { isOwned(it) }
            else false
        } else {
            return true
        }
    }

    fun isRestricted(app: InApp? = null): Boolean {
        // In debug mode nothing counts as owned here; with no app, only the Pro, monthly and
        // yearly skus are checked.
        return if (CollageConfig.isDebugMode()) false
        else if (app == null) {
            hasPurchasedSku(BillingSkus.defaultPro) // Check Pro
                    || hasPurchasedSku(BillingSkus.monthlySubs) // Check monthly sub
                    || hasPurchasedSku(BillingSkus.yearlySubs) // Check yearly sub
        } else {
            hasPurchasedSku(app)
        }
    }

    fun hasPurchasedSku(inApp: InApp): Boolean {
        return inApp.skus.any { isPurchasedSku(it) }
    }

    fun cacheSkuDetails(details: Map<String, SkuDetails>) {
        details.forEach { (sku, detail) ->
            purchasePreferences.setPrice(sku, detail.price)
            // Keeps both the display price and the micros amount so getPriceLabel and
            // getFormattedPrice work offline.
            purchasePreferences.setAmount(sku, detail.priceAmountMicros)
        }
    }

    fun setPurchased(sku: String, value: Boolean = true) {
        // Passing false clears the stored ownership for that sku.
        purchasePreferences.setPurchased(sku, value)
    }

    fun updatePurchases(purchases: List<Purchase>) {
        purchases.forEach {
            // Any state other than PURCHASED, such as pending, records the sku as not owned, so
            // each call overwrites ownership with the latest state given.
            val isPurchased = it.purchaseState == Purchase.PurchaseState.PURCHASED
            setPurchased(it.sku, isPurchased)
        }
    }

    /**
     * Both helpers delegate to isRestricted with no argument.
     */
    companion object {
        /**
         * Whether the user has paid: Pro or a subscription is owned.
         */
        fun isPurchased(purchaseManager: PurchaseManager): Boolean = purchaseManager.isRestricted()

        fun isAccessGranted(purchaseManager: PurchaseManager): Boolean = purchaseManager.isRestricted()
    }

}
