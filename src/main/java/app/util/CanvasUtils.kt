/*
 * Draws into a canvas in a view's local frame. It translates to x,y, rotates, then scales about
 * that origin and runs the block. Each saved state is restored in finally, even if the block
 * throws.
 */
package app.util

import android.graphics.Canvas
import android.view.View

inline fun Canvas.withView(x: Float, y: Float, view: View, block: Canvas.() -> Unit) {
    val checkpoint = save()
    translate(x, y)
    try {
        val rotation = view.rotation
        val rotated = save()
        rotate(rotation, 0f, 0f)
        try {
            val scaleX = view.scaleX
            val scaleY = view.scaleY
            val scaled = save()
            scale(scaleX, scaleY, 0f, 0f)
            try {
                block()
            } finally {
                restoreToCount(scaled)
            }
        } finally {
            restoreToCount(rotated)
        }
    } finally {
        restoreToCount(checkpoint)
    }
}
