/*
 * Resolves color state lists and drawables from a styled attribute array, loading resource ids
 * through AppCompatResources.
 */
package app.log

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources

object AttributeResolver {
    /**
     * Uses the AppCompat loader when the attribute holds a resource id. If the attribute is
     * absent, the id is zero or the loader returns null, it falls back to the TypedArray's own
     * getColorStateList, which also accepts a plain color.
     */
    fun resolveColorStateList(context: Context, attributes: TypedArray, index: Int): ColorStateList? {
        if (attributes.hasValue(index)) {
            val resourceId = attributes.getResourceId(index, 0)
            if (resourceId != 0) {
                val colorStateList = AppCompatResources.getColorStateList(context, resourceId)
                if (colorStateList != null) {
                    return colorStateList
                }
            }
        }
        return attributes.getColorStateList(index)
    }

    /**
     * Unlike the color variant, this has no TypedArray fallback: anything other than a resolvable
     * resource id yields null.
     */
    fun resolveDrawable(context: Context, attributes: TypedArray, index: Int): Drawable? {
        if (attributes.hasValue(index)) {
            val resourceId = attributes.getResourceId(index, 0)
            if (resourceId != 0) {
                val drawable = AppCompatResources.getDrawable(context, resourceId)
                if (drawable != null) {
                    return drawable
                }
            }
        }
        return null
    }
}
