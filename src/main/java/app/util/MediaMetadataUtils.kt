/*
 * Reads orientation and pixel size from an image file's EXIF tags, and whole-number fields from a
 * MediaMetadataRetriever. A null or missing file, an absent tag or text that does not parse all
 * yield 0, or AspectRatio.OTHER for the aspect. getImageAspect asks getQuarterTurns, which reads
 * the tag through getExifOrientation, whether the stored width and height must be swapped before a
 * ratio is matched.
 */
package app.util

import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import app.log.AspectRatio
import java.io.File

fun getExifOrientation(file: File?): Int {
    if (file != null && file.exists()) {
        return ExifInterface(file.path).getAttribute(ExifInterface.TAG_ORIENTATION)?.toIntOrNull() ?: 0
    }
    return 0
}

fun File?.exifOrientation(): Int = getExifOrientation(this)

fun MediaMetadataRetriever.getIntMetadata(key: Int) = getIntMetadataOrDefault(key, 0)

/**
 * Absent keys and non-numeric text both fall back to defaultValue; getIntMetadata passes 0.
 */
fun MediaMetadataRetriever.getIntMetadataOrDefault(key: Int, defaultValue: Int): Int {
    return extractMetadata(key)?.toIntOrNull() ?: defaultValue
}

fun MediaMetadataRetriever.getLongMetadata(key: Int): Long {
    return extractMetadata(key)?.toLongOrNull() ?: 0L
}

fun getImageAspect(file: File?): AspectRatio {
    if (file != null && file.exists()) {
        val exif = ExifInterface(file.path)
        val width = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH)?.toIntOrNull() ?: 0
        val height = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH)?.toIntOrNull() ?: 0

        // Swaps to height:width only for an odd number of quarter turns with landscape storage. For
        // example, 4000x3000 with a 90- or 270-degree tag gives 3000:4000.
        return if (getQuarterTurns(file) % 2 == 1 && width > height) {
            AspectRatio.findBestMatch(height, width)
        } else {
            AspectRatio.findBestMatch(width, height)
        }
    }
    return AspectRatio.OTHER
}

/**
 * Flipped or transposed orientations map to 0 turns, the same as no tag.
 */
fun getQuarterTurns(file: File?): Int {
    if (file != null && file.exists()) {
        return when (getExifOrientation(file)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 1
            ExifInterface.ORIENTATION_ROTATE_180 -> 2
            ExifInterface.ORIENTATION_ROTATE_270 -> 3
            else -> 0
        }
    }
    return 0
}
