/*
 * Builds one ACTION_SEND intent per share, tries it on a fixed package first, and falls back to
 * the chooser. The four public methods differ only in the target package, and shareMore goes
 * straight to the chooser.
 */
package app.log

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * Shares a result file with a given app, or through the system chooser. When the app is not
 * installed the chooser is shown instead.
 */
object ShareLauncher {
    private const val INSTAGRAM = "com.instagram.android"
    private const val FACEBOOK = "com.facebook.katana"
    private const val YOUTUBE = "com.google.android.youtube"

    fun shareInstagram(activity: Activity, uri: Uri, title: String) = share(activity, uri, title, INSTAGRAM)

    fun shareFacebook(activity: Activity, uri: Uri, title: String) = share(activity, uri, title, FACEBOOK)

    fun shareYoutube(activity: Activity, uri: Uri, title: String) = share(activity, uri, title, YOUTUBE)

    fun shareMore(activity: Activity, uri: Uri, title: String) = share(activity, uri, title, null)

    private fun share(activity: Activity, uri: Uri, title: String, packageName: String?) {
        val path = uri.path
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = if (path != null && isImage(path)) "image/*" else "video/*"
            putExtra(Intent.EXTRA_STREAM, contentUri(activity, uri))
            putExtra(Intent.EXTRA_TEXT, title)
            putExtra(Intent.EXTRA_TITLE, title)
            // The read grant lets the receiving app open the content Uri.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        if (packageName != null) {
            try {
                // A targeted copy is started, so the intent itself stays untargeted for the
                // chooser below.
                activity.startActivity(Intent(intent).setPackage(packageName))
                return
            } catch (e: ActivityNotFoundException) {
                // not installed: fall through to the chooser
            }
        }
        try {
            activity.startActivity(Intent.createChooser(intent, title))
        } catch (e: ActivityNotFoundException) {
            // If even the chooser finds no handler, the share does nothing beyond this log.
            e.printStackTrace()
        }
    }

    private fun isImage(path: String) = File(path).extension.lowercase() in listOf("jpg", "jpeg", "png", "webp")

    /** Other apps may not open file:// Uris, so files go through the app's FileProvider. */
    private fun contentUri(activity: Activity, uri: Uri): Uri {
        val path = uri.path
        // Content and other schemed Uris, and Uris with no path, pass through unchanged; a file
        // Uri or a bare path is converted.
        if (uri.scheme != null && uri.scheme != "file" || path == null) return uri
        return try {
            // The provider's authority is the package name. A file outside the provider's
            // configured paths throws, and then the original Uri is shared.
            FileProvider.getUriForFile(activity, activity.packageName, File(path))
        } catch (e: IllegalArgumentException) {
            uri
        }
    }
}
