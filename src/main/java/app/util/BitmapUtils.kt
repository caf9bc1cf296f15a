/*
 * Turns a captured camera photo into an upright preview bitmap. The angle is chosen from the
 * camera facing and the sensor rotation, and front-camera shots are also mirrored.
 */
package app.util

import android.graphics.Bitmap
import android.graphics.Matrix
import io.reactivex.Single
import io.fotoapparat.result.BitmapPhoto
import java.util.concurrent.Callable

fun BitmapPhoto.preview(isFront: Boolean): Bitmap {
    val degrees = when {
        // A front camera with rotationDegrees 90 gives -90 plus a flip. A back camera with 0 gives
        // 90.
        isFront -> when (rotationDegrees) {
            0, 180 -> 270f
            else -> -90f
        }
        else -> when (rotationDegrees) {
            0, 180 -> 90f
            else -> -270f
        }
    }
    return bitmap.rotate(degrees, isFront)
}

fun BitmapPhoto.previewAsync(isFront: Boolean) : Single<Bitmap> {
    return Single.fromCallable(Callable<Bitmap> {
        preview(isFront) } ).withSchedulers()
}

fun Bitmap.rotate(degrees: Float, flip: Boolean): Bitmap {
    val m = Matrix()
    m.postRotate(degrees)
    if (flip) m.preScale(1f, -1f)

    val rotated = Bitmap.createBitmap(this, 0, 0, width, height,
        m, true)
    // The source is recycled only when a new bitmap was made, so callers must not use the receiver
    // afterwards.
    if (rotated != this) this.recycle()
    return rotated
}
