/*
 * Converts dimension resources, dp and sp into pixels, rounding up, and exposes display metrics,
 * with @JvmName forms for Java callers.
 */
package com.lordevio.ui.base.util

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import kotlin.math.ceil

fun Context.dimen(id: Int): Float = ceil(resources.getDimension(id))

/**
 * rint rounds to the nearest value with halves going to even, and ceil follows: 10.5 gives 10 and
 * 10.6 gives 11.
 */
fun Context.dimenInt(id: Int): Int = ceil(Math.rint(resources.getDimension(id).toDouble()).toFloat()).toInt()

fun Context.density(): Float = resources.displayMetrics.density

fun Context.displayHeight(): Int = resources.displayMetrics.heightPixels

fun Context.displayWidth(): Int = resources.displayMetrics.widthPixels

/**
 * Uses the system display metrics, not a context's, and rounds up: at density 2.625, 10dp is 26.25
 * and returns 27.
 */
fun dpToPx(dp: Float): Float = ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics))

fun dpToPxInt(dp: Int): Int = dpToPx(dp.toFloat()).toInt()

@JvmName("dpToPxOf")
fun Float.dpToPx(): Float = dpToPx(this)

val Float.dpToPx: Float
    get() = dpToPx(this)

@JvmName("dpToPxIntOf")
fun Int.dpToPxInt(): Int = dpToPxInt(this)

val Int.dpToPxInt: Int
    get() = dpToPxInt(this)

@JvmName("dimenOf")
fun dimen(context: Context, id: Int): Float = context.dimen(id)

@JvmName("dimenIntOf")
fun dimenInt(context: Context, id: Int): Int = context.dimenInt(id)

@JvmName("displayHeightOf")
fun displayHeight(context: Context): Int = context.displayHeight()

@JvmName("displayWidthOf")
fun displayWidth(context: Context): Int = context.displayWidth()

fun Context.dpi(): Int = resources.displayMetrics.densityDpi

/**
 * Scales by the system font setting as well as density, and also rounds up.
 */
fun spToPx(sp: Float): Float = ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().displayMetrics))

@JvmName("spToPxOf")
fun Float.spToPx(): Float = spToPx(this)

fun spToPxInt(sp: Int): Int = spToPx(sp.toFloat()).toInt()

/**
 * Moves [value] toward [other] by their difference divided by [iterations]
 * when the larger of the two exceeds the smaller by more than [ratio] times.
 */
fun adjustRatio(
        value: Float,
        other: Float,
        ratio: Float,
        iterations: Float): Float {
    // Zero iterations returns value unchanged instead of dividing by zero. Example: value 10,
    // other 40, ratio 2 and iterations 4 give 40/10 = 4 > 2, so diff is 30 and the result is 17.5;
    // with the two values swapped, 40 becomes 32.5.
    if (iterations == 0f) return value
    return if (other > value) {
        if (other / value > ratio) {
            val diff = value.coerceAtLeast(other) - value.coerceAtMost(other)
            value + (diff / iterations)
        } else value
    } else {
        if (value / other > ratio) {
            val diff = value.coerceAtLeast(other) - value.coerceAtMost(other)
            value - (diff / iterations)
        } else value
    }
}
