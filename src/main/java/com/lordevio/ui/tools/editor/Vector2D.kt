/*
 * Treats a point as a vector and gives the signed angle in degrees from this vector to another. It
 * takes the difference of their atan2 angles, so for example (1,0) to (0,1) gives 90. The result
 * is not wrapped and can lie anywhere in (-360, 360).
 */
package com.lordevio.ui.tools.editor

import android.graphics.PointF
import kotlin.math.atan2

class Vector2D : PointF() {

    fun angleTo(other: Vector2D): Float {
        val myLength = length().toDouble()
        val otherLength = other.length().toDouble()
        val cos = x / myLength
        val sin = y / myLength
        val cosAnother = other.x / otherLength
        val sinAnother = other.y / otherLength
        // radians to degrees
        return ((atan2(sinAnother, cosAnother) - atan2(sin, cos)) * 57.29577951308232).toFloat()
    }

}
