/*
 * Stores remote config strings together with the time each was saved, plus two track-result flags,
 * all under the "firebase_" prefix.
 */
package com.lordevio.ui.base.data.preferences

import android.content.SharedPreferences

/**
 * Stores info from Firebase
 */
class FirebasePreferences(preferences: SharedPreferences) : BasePreferences(preferences) {
    override val prefix: String = "firebase_"

    private fun setConfigTime(key: String) {
        putLong("${key}_config_time", System.currentTimeMillis())
    }

    /**
     * Stores config and the time it was saved
     */
    fun putConfig(key: String, config: String?) {
        // These are two separate commits; a null config removes the config key, yet the time key
        // is still stamped.
        putString("${key}_config", config)
        setConfigTime(key)
    }

    /**
     * Track result flags
     */
    fun markTrackSuccess() = putBoolean("track_success", true)
    fun markTrackFailed() = putBoolean("track_failed", true)
    fun isTrackSuccess() = getBoolean("track_success")
    fun isTrackFailed() = getBoolean("track_failed")
}
