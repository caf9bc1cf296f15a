/*
 * Caches prediction data under the "predicts_" prefix: plain strings and a flag go through the
 * base helpers, and the Prices object is stored as Gson JSON.
 */
package com.lordevio.ui.base.data.preferences

import android.content.SharedPreferences
import com.lordevio.core.data.predict.entity.Prices
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Stores cache with info
 * for predicts
 */
class PredictPreferences(
    gson: Gson,
    preferences: SharedPreferences
) : GsonPreferences(gson, preferences) {
    override val prefix: String = "predicts_"

    var mac: String
        get() = getString("mac", "")
        set(value) = putString("mac", value)

    /**
     * Reads true until something stores false.
     */
    var needMeta: Boolean
        get() = getBoolean("need_meta", true)
        set(value) = putBoolean("need_meta", value)

    /**
     * Each access builds a fresh TypeToken for Prices; a missing or unparsable entry reads as
     * null, and assigning null deletes the key.
     */
    var prices: Prices?
        get() = getObject("prices", object : TypeToken<Prices>() {}.type)
        set(value) = putObject("prices", value, object : TypeToken<Prices>() {}.type)
    /**
     * Assigning null removes the key, so the getter then returns null.
     */
    var pricesSplitId: String?
        get() = getString("prices_split_id")
        set(splitId) = putString("prices_split_id", splitId)
    /**
     * Falls back to "0" when prices is null, including after a parse failure.
     */
    val priceId: String get() = prices?.id ?: "0"

    var adId: String?
        get() = getString("ad_id")
        set(id) = putString("ad_id", id)
    var deviceId: String?
        get() = getString("device_id")
        set(id) = putString("device_id", id)

    companion object {
        // Resolves the list type tokens when the class is loaded
        init {
            object : TypeToken<List<List<Int>>>() {}.type
            object : TypeToken<List<Int>>() {}.type
        }
    }
}
