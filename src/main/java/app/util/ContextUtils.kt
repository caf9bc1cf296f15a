/*
 * Shows long toasts, checks for Play services, queries MediaStore for videos and images, bumps
 * preference counters, reads raw resources and vibrates. Each JvmName wrapper has the same JVM
 * parameters as the extension it forwards to. Without the rename the two would clash in bytecode,
 * and Java could not call either by that name.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.MediaStore
import android.widget.Toast
import java.io.BufferedReader

/**
 * The column order here fixes the cursor's column indices for callers of queryVideos.
 */
private val VIDEO_PROJECTION = arrayOf(
    MediaStore.Video.Media._ID,
    MediaStore.Video.Media.DISPLAY_NAME,
    MediaStore.Video.Media.MIME_TYPE,
    MediaStore.Video.Media.WIDTH,
    MediaStore.Video.Media.HEIGHT,
    MediaStore.Video.Media.DURATION,
    MediaStore.Video.Media.DATE_ADDED,
    MediaStore.Video.Media.DATA
)

private val IMAGE_PROJECTION = arrayOf(
    MediaStore.Images.Media._ID,
    MediaStore.Images.Media.DISPLAY_NAME,
    MediaStore.Images.Media.DATE_ADDED,
    MediaStore.Images.Media.DATA
)

inline fun Context.toast(id: Int) = Toast.makeText(this, id, Toast.LENGTH_LONG).show()

@JvmName("toastIn")
fun toast(context: Context, id: Int) = context.toast(id)

fun Context.hasPlayServices(): Boolean {
    return try {
        packageManager.getPackageInfo("com.google.android.gms", 0)
        true
    } catch (e: Exception) {
        false
    }
}

/**
 * Returns only videos with a duration above zero, newest first. The resolver may return null.
 */
fun Context.queryVideos(): Cursor? {
    return contentResolver.query(
        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION,
        MediaStore.Video.Media.DURATION + ">? ", arrayOf("0"),
        MediaStore.Video.Media.DATE_ADDED + " DESC"
    )
}

/**
 * There is no selection, so every external image is returned, newest first.
 */
fun Context.queryImages(): Cursor? {
    return contentResolver.query(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
        null, emptyArray<String>(),
        MediaStore.Images.Media.DATE_ADDED + " DESC"
    )
}

/**
 * Example: a stored 4 with amount 1 becomes 5, and a missing key with default 0 becomes 1. apply
 * writes in the background.
 */
inline fun SharedPreferences.incrementInt(key: String, amount: Int = 1, defaultValue: Int = 0) {
    edit().run {
        val incremented = getInt(key, defaultValue) + amount
        putInt(key, incremented)
        apply()
    }
}

/**
 * use closes the reader even when reading fails.
 */
inline fun Context.readRawString(id: Int): String {
    return resources.openRawResource(id).bufferedReader().use(BufferedReader::readText)
}

fun Context.vibrate(durationMs: Long = 150) {
    val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // An amplitude of -1 is the platform's default amplitude. A missing vibrator service makes
        // both branches do nothing.
        vibrator?.vibrate(VibrationEffect.createOneShot(durationMs, -1))
    } else {
        vibrator?.vibrate(durationMs)
    }
}

@JvmName("vibrateWith")
fun vibrate(context: Context, durationMs: Long = 150) = context.vibrate(durationMs)
