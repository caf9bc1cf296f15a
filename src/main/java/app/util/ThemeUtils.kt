/*
 * Resolves theme attributes to a color value and to the action bar height in pixels.
 */
package app.util

import android.content.Context
import android.os.Build
import android.util.TypedValue
import androidx.annotation.ColorInt
import photo.and.video.collage.R

@ColorInt
fun Context.getAccentColor(): Int {
    val attr = if (Build.VERSION.SDK_INT >= 21) android.R.attr.colorAccent
        else resources.getIdentifier("colorAccent", "attr", packageName)
    val outValue = TypedValue()
    theme.resolveAttribute(attr, outValue, true)
    return outValue.data
}

fun Context.getActionBarHeight(): Int {
    var toolbarHeight = 0
    val outValue = TypedValue()
    if (theme.resolveAttribute(R.attr.actionBarSize, outValue, true)) {
        // Converts the dimension by display density, so 56dp at density 3 gives 168 pixels; an
        // unresolved attribute leaves 0.
        toolbarHeight = TypedValue.complexToDimensionPixelSize(outValue.data, resources.displayMetrics)
    }
    return toolbarHeight
}
