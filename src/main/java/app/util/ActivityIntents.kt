package app.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import app.mode.switchmap.AppFolder.Public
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
    // Avoids repeating the maker when the model name already starts with it.
    val device = if (model.startsWith(manufacturer)) model else "$manufacturer $model"
    val version = "1.2.3"
    val subject = Uri.encode("${getString(R.string.app_name)}, $version, Device: $device") ?: ""
    val mailto = "mailto:$to?subject=$subject&body=$body"
    val emailIntent = Intent(Intent.ACTION_SENDTO)
    emailIntent.data = Uri.parse(mailto)

    // With no mail app installed, the failure is only logged.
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
    // From API 24 a file Uri handed to another app throws, so a FileProvider content Uri is used,
    // with the package name as authority.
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
    // Returns the target file so the caller can find the recording when request 1888 completes.
    return file
}
