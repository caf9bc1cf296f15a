/*
 * Reads the language of the app's resources, its version name, and the JVM default language.
 */
package com.lordevio.ui.base.util

import android.content.Context
import java.util.Locale

fun Context.appLanguage(): String =
        resources.configuration.locale.language

/**
 * Any failure, including an unknown package, is printed and yields null.
 */
fun Context.appVersion(): String? {
    return try {
        packageManager.getPackageInfo(packageName, 0).versionName
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

fun systemLanguage() = Locale.getDefault().language
