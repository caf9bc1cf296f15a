/*
 * Reads duration, rotation, size, audio presence and a display name for media through
 * MediaMetadataRetriever, EXIF and the content resolver. Each retriever-based method opens a new
 * retriever, sets the source, reads one or two keys and releases it in finally, so no retriever
 * outlives the call. Failures turn into a fallback value instead of an exception, but a readable
 * source lacking the key gives 0 from the int and long helpers rather than the caller's default.
 */
package app.util

import android.content.Context
import android.graphics.Point
import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore.Video
import java.io.File

object VideoMetadata {

    /**
     * defaultValue is returned for a null uri or when the source cannot be opened; the early
     * return still runs finally, so the retriever is released either way.
     */
    fun getDuration(context: Context, uri: Uri?, defaultValue: Long = 0): Long {
        val retriever = MediaMetadataRetriever()
        if (uri != null) {
            try {
                retriever.setDataSource(context, uri)
                return retriever.getLongMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            } catch (e: Exception) {
                // Falls back to the default value
            } finally {
                retriever.release()
            }
        }
        return defaultValue
    }

    fun getDuration(filePath: String, defaultValue: Long): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(filePath)
            retriever.getLongMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        } catch (e: Exception) {
            defaultValue
        } finally {
            retriever.release()
        }
    }

    /**
     * Unlike the EXIF helpers in this package, this returns degrees: ROTATE_90 gives 90,
     * ROTATE_270 gives 270, and anything else or an unreadable file gives 0.
     */
    fun getExifRotation(path: String): Int {
        return try {
            val exif = ExifInterface(path)
            when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    fun hasAudio(filePath: String, defaultValue: Boolean = false): Boolean {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(filePath)
            // The retriever reports audio with the text yes; a missing key compares unequal and
            // gives false.
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) == "yes"
        } catch (e: Exception) {
            e.printStackTrace()
            defaultValue
        } finally {
            retriever.release()
        }
    }

    fun getVideoRotation(context: Context, uri: Uri, defaultValue: Int = 0): Int {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, uri)
            retriever.getIntMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
        } catch (e: Exception) {
            defaultValue
        } finally {
            retriever.release()
        }
    }

    fun getVideoSize(context: Context, uri: Uri): Point {
        val retriever = MediaMetadataRetriever()
        // Point() is 0,0, so a failed open and missing dimensions look the same to callers.
        val defaultValue = Point()
        return try {
            retriever.setDataSource(context, uri)
            val width = retriever.getIntMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            val height = retriever.getIntMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
            Point(width, height)
        } catch (e: Exception) {
            defaultValue
        } finally {
            retriever.release()
        }
    }

    /**
     * Tries, in order, artist and title joined as "artist - title" when both exist, the MediaStore
     * title column, the last segment of the uri path, and finally an empty string.
     */
    fun getDisplayName(context: Context, uri: Uri): String {
        val metaDataRetriever = MediaMetadataRetriever()
        try {
            metaDataRetriever.setDataSource(context, uri)
            val artist = metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
            val title = metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
            if (artist != null && title != null) {
                return "$artist - $title"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            metaDataRetriever.release()
        }
        val colTitle = queryTitle(context, uri)
        if (colTitle != null) {
            return colTitle
        }
        try {
            // A null path makes the File constructor throw, which the catch turns into the
            // empty-string fallback.
            return File(uri.path).name
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }


    /**
     * Only content uris are queried; an empty or null cursor and any failure, including a missing
     * title column, give null, and the first row's title may itself be null.
     */
    private fun queryTitle(context: Context, uri: Uri): String? {
        try {
            if (uri.scheme == "content") {
                val colTitle = Video.VideoColumns.TITLE
                val cursor = context.contentResolver.query(uri, arrayOf(colTitle), null, null, null)
                if (cursor == null || cursor.count == 0) {
                    cursor?.close()
                } else {
                    try {
                        val columnIndex = cursor.getColumnIndexOrThrow(colTitle)
                        cursor.moveToFirst()
                        return cursor.getString(columnIndex)
                    } finally {
                        cursor.close()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

}
