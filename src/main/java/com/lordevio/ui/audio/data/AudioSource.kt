package com.lordevio.ui.audio.data

import android.content.SharedPreferences
import com.google.gson.Gson

/**
 * Provided by the app graph for AudioPlayer; holds the shared Gson and preferences.
 */
class AudioSource(val gson: Gson, val preferences: SharedPreferences)
