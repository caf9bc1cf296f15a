/*
 * Checks the grant and rationale state of single permissions and arrays through ContextCompat and
 * ActivityCompat, and opens the app's system details screen.
 */
package com.lordevio.ui.base.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

fun String.isGranted(context: Context): Boolean {
    return ContextCompat.checkSelfPermission(context, this) == PackageManager.PERMISSION_GRANTED
}


/**
 * Stops at the first ungranted permission; an empty array counts as granted.
 */
fun Array<out String>.areGranted(context: Context): Boolean {
    forEach { permission ->
        if (!permission.isGranted(context)) {
            return false
        }
    }
    return true
}

/**
 * Targets this app with a package URI built from its package name.
 */
fun Activity.openAppSettings() {
    Intent().apply {
        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        data = Uri.fromParts("package", packageName, null)
    }.also { startActivity(it) }
}

fun String.shouldShowRationale(activity: Activity) = ActivityCompat.shouldShowRequestPermissionRationale(activity, this)

/**
 * Returns true as soon as one permission wants a rationale, and false for an empty array.
 */
fun Array<out String>.shouldShowRationaleAny(activity: Activity): Boolean {
    forEach { permission ->
        if (permission.shouldShowRationale(activity)) return true
    }
    return false
}
