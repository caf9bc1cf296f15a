/*
 * Wraps one SharedPreferences so that each subclass reads and writes under its own key prefix,
 * which is added to every key before it reaches the store. Getters fall back to the given default,
 * and writes commit synchronously through the androidx edit extension.
 */
package com.lordevio.ui.base.data.preferences

import android.content.SharedPreferences
import androidx.core.content.edit
import app.util.incrementInt

abstract class BasePreferences(private val preferences: SharedPreferences) {
    abstract val prefix: String

    val prefs: SharedPreferences get() = preferences

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean =
        preferences.getBoolean(prefix + key, defaultValue)


    fun getInt(key: String, defaultValue: Int = 0): Int =
        preferences.getInt(prefix + key, defaultValue)


    fun getLong(key: String, defaultValue: Long = 0): Long =
        preferences.getLong(prefix + key, defaultValue)


    fun getString(key: String, defaultValue: String): String =
        preferences.getString(prefix + key, defaultValue) ?: defaultValue


    /**
     * Returns null when nothing is stored under the prefixed key.
     */
    fun getString(key: String): String? =
        preferences.getString(prefix + key, null)


    /**
     * Adds one to the int stored under the prefixed key.
     */
    fun increment(key: String) {
        preferences.incrementInt(prefix + key)
    }

    /**
     * Matches on the prefix itself, so keys that subclasses write straight to prefs without the
     * prefix survive; each removal is applied on its own, asynchronously.
     */
    fun clearPrefixed() {
        for (key in preferences.all.keys) {
            if (key.startsWith(prefix)) {
                preferences.edit().remove(key).apply()
            }
        }
    }

    fun putBoolean(key: String, value: Boolean) = preferences.edit(commit = true) {
        putBoolean(prefix + key, value)
    }

    fun putInt(key: String, value: Int) = preferences.edit(commit = true) {
        putInt(prefix + key, value)
    }

    fun putLong(key: String, value: Long) = preferences.edit(commit = true) {
        putLong(prefix + key, value)
    }

    /**
     * A null value removes the key, as SharedPreferences.Editor.putString does with null.
     */
    fun putString(key: String, value: String?) = preferences.edit(commit = true) {
        putString(prefix + key, value)
    }
}
