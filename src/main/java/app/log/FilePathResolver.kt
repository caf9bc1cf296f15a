package app.log

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore

/**
 * Finds the file behind a Uri: a file Uri's own path, or the file a media Uri (also as a picked
 * document) stands for. Returns null when no file can be found.
 */
object FilePathResolver {

    fun getPath(context: Context, uri: Uri): String? = when (uri.scheme) {
        null, ContentResolver.SCHEME_FILE -> uri.path
        ContentResolver.SCHEME_CONTENT -> queryPath(context, mediaUri(context, uri))
        else -> null
    }

    /** A media document "video:12" stands for the row 12 of the media store's videos. */
    private fun mediaUri(context: Context, uri: Uri): Uri {
        if (!DocumentsContract.isDocumentUri(context, uri) || uri.authority != "com.android.providers.media.documents") return uri
        val parts = DocumentsContract.getDocumentId(uri).split(":")
        val table = when (parts[0]) {
            "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            else -> return uri
        }
        return parts.getOrNull(1)?.toLongOrNull()?.let { ContentUris.withAppendedId(table, it) } ?: uri
    }

    @Suppress("DEPRECATION")
    private fun queryPath(context: Context, uri: Uri): String? = try {
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }
    } catch (e: Exception) {
        null
    }
}
