/*
 * Extends the prefixed store with objects kept as one JSON string per key, written and read by
 * Gson against an explicit Type.
 */
package com.lordevio.ui.base.data.preferences

import android.content.SharedPreferences
import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * [BasePreferences] with GSON serialization support
 * for storing objects in single key
 *
 */
abstract class GsonPreferences(
    private val gson: Gson,
    preferences: SharedPreferences
) : BasePreferences(preferences) {

    /**
     * Returns null both when the key is absent and when parsing throws; the error is only printed.
     */
    fun <T> getObject(key: String, type: Type): T? = try {
        prefs.getString(prefix + key, null)?.let { gson.fromJson<T>(it, type) }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    fun <T> putObject(key: String, value: T?, type: Type) {
        val editor = prefs.edit()
        try {
            if (value != null) {
                val json = gson.toJson(value, type)
                editor.putString(prefix + key, json)
            } else {
                // A null value deletes the key, so a later getObject returns null; these writes
                // apply asynchronously, unlike the base put calls.
                editor.remove(prefix + key)
            }
            editor.apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
