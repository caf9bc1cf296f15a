/*
 * Launches other activities from an Activity: the store page, a feedback mail, video capture,
 * social profiles, the subscription page and app sharing. Most launches catch
 * ActivityNotFoundException and only print it, so with no handler the user stays where they were.
 * openStore and captureVideo do not catch it. Profile links go through openProfile, which first
 * targets a named app and then falls back to any handler. captureVideo returns the output file at
 * once, so the caller must keep it until the result for request code 1888 arrives.
 */
package app.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import app.mode.switchmap.Directory.Public
import photo.and.video.collage.R
import java.io.File

fun Activity.openStore() {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
}

fun Activity.sendMail() {
    val to = "feedback@mail.example"
    val body = Uri.encode("") ?: ""
    val manufacturer = Build.MANUFACTURER ?: ""
    val model = Build.MODEL ?: ""
    // Avoids repeating the maker when the model already starts with it: maker "X" with model "X
    // 10" gives "X 10", while model "Z" gives "X Z".
    val device = if (model.startsWith(manufacturer)) model else "$manufacturer $model"
    val version = "1.2.3"
    val subject = Uri.encode("${getString(R.string.app_name)}, $version, Device: $device") ?: ""
    // SENDTO with a mailto URI limits the choice to mail apps. The subject and body are
    // URI-encoded before they are put in.
    val mailto = "mailto:$to?subject=$subject&body=$body"
    val emailIntent = Intent(Intent.ACTION_SENDTO)
    emailIntent.data = Uri.parse(mailto)

    try {
        startActivity(emailIntent)
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
    }
}

fun Activity.captureVideo(): File {
    val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
    val uri: Uri
    val file = Public.newVideoFile()
    // From API 24, passing a file URI to another app throws, so a content URI is used instead,
    // from the FileProvider whose authority is the package name.
    if (Build.VERSION.SDK_INT >= 24) {
        uri = FileProvider.getUriForFile(this,
            packageName, file)
    } else {
        uri = file.toUri()
    }
    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    val chooser = Intent.createChooser(intent, getString(R.string.intent_select))
    startActivityForResult(chooser, 1888)
    return file
}

object ActivityIntents {

    fun captureVideo(activity: Activity): File = activity.captureVideo()

    fun openInstagram(activity: Activity, account: String) =
        openProfile(activity, "https://instagram.com/_u/$account", "com.instagram.android")

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed.
     */
    fun isVkAvailable(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(VK_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    fun openVk(activity: Activity, account: String) =
        openProfile(activity, "https://vk.com/$account", VK_PACKAGE)

    fun openFacebook(activity: Activity, account: String) =
        openProfile(activity, "https://www.facebook.com/$account", null)

    fun openSubscriptionManagement(activity: Activity) = openProfile(activity,
        "https://play.google.com/store/account/subscriptions?package=${activity.packageName}", null)

    fun shareApp(activity: Activity) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=${activity.packageName}")
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    // Opens the link in the given app when it is installed, otherwise in whatever handles it.
    private fun openProfile(activity: Activity, link: String, appPackage: String?) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        try {
            // A copy is sent with the package set, so the fallback intent stays unrestricted. With
            // a null package, both attempts are the same.
            activity.startActivity(Intent(intent).setPackage(appPackage))
        } catch (e: ActivityNotFoundException) {
            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    private const val VK_PACKAGE = "com.vkontakte.android"
}
