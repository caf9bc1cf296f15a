/*
 * Glide bitmap transformation that applies a fixed rotation code to each loaded bitmap. transform
 * builds a Matrix through rotateOrFlip and creates a new bitmap only when the code is handled.
 * equals, hashCode and the disk cache key depend on rotation alone, so Glide caches each code's
 * result separately.
 */
package app.log

import android.graphics.Bitmap
import android.graphics.Matrix
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class PhotoRotateTransformation(private val rotation: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val matrix = Matrix()
        return if (rotateOrFlip(rotation, matrix))
            Bitmap.createBitmap(toTransform, 0, 0, toTransform.width, toTransform.height, matrix, true)
        else toTransform
    }

    /**
     * Code 1 rotates 90 degrees and code 8 mirrors horizontally; any other code returns false and
     * leaves the bitmap as loaded.
     */
    private fun rotateOrFlip(rotation: Int, matrix: Matrix) = when (rotation) {
        1 -> {
            matrix.setRotate(90f)
            true
        }
        8 -> {
            matrix.postScale(-1f, 1f)
            true
        }
        else -> false
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(("com.lordevio.kernel.utils.CropTransformation" + rotation).toByteArray(Key.CHARSET))
    }

    override fun equals(other: Any?) = other is PhotoRotateTransformation && other.rotation == rotation

    override fun hashCode() = -205398503 + rotation

    override fun toString() = "PhotoPreviewTransformation()"
}
