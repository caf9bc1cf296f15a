/*
 * Keeps per-key purchase flags, amounts and price strings under "purchase_", with amounts and
 * prices nested under "amounts_" and "prices_".
 */
package com.lordevio.ui.base.data.preferences

import android.content.SharedPreferences

/**
 * Stores simplified view of user's purchases.
 */
class PurchasePreferences(preferences: SharedPreferences) : BasePreferences(preferences) {
    override val prefix: String = "purchase_"

    /**
     * Unset entries read as false here, 0 for amounts and "" for prices.
     */
    fun setPurchased(key: String, value: Boolean) = putBoolean(key, value)
    fun isPurchased(key: String) = getBoolean(key)

    fun setAmount(key: String, value: Long) = putLong("amounts_$key", value)
    fun getAmount(key: String) = getLong("amounts_$key", 0)

    fun setPrice(key: String, value: String) = putString("prices_$key", value)
    fun getPrice(key: String) = getString("prices_$key", "")
}
