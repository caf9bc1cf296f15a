// Stand-in for the camera library's photo result (io.fotoapparat, not served by Maven Central):
// a taken picture as a Bitmap and the clockwise rotation in degrees it needs to be shown upright.
// Only the members app.util.BitmapUtils reads.
package io.fotoapparat.result

import android.graphics.Bitmap

class BitmapPhoto(
    @JvmField val bitmap: Bitmap,
    @JvmField val rotationDegrees: Int
)
