/*
 * Shows at most one property by wrapping PropertiesView. Setting property replaces the list with
 * that single item, or with an empty list on null. It also passes an image source to draw and then
 * redraws. An equal property, or null on an empty list, is ignored.
 */
package com.lordevio.ui.edit.widget.property

import android.content.Context
import android.util.AttributeSet

import com.lordevio.ui.edit.player.property.FilterProperty
import com.lordevio.ui.edit.player.property.FrameProperty
import com.lordevio.ui.edit.player.property.Property
import com.lordevio.ui.edit.player.property.StickerProperty

class PropertyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PropertiesView(context, attrs, defStyleAttr) {

    var property: Property<*>?
        get() = properties.firstOrNull()
        set(property) {
            if (properties.isEmpty() || properties[0] != property) {
                if (property != null) {
                    properties = listOf(property)
                    when (property) {
                        is FrameProperty -> draw.setImage(property.value.previewRes)
                        is StickerProperty -> draw.setImage(property.value.url)
                        // A FilterProperty keeps whatever image was set before, while text, speed,
                        // track and other types clear it.
                        !is FilterProperty -> draw.setImage(null)
                    }
                } else {
                    properties = emptyList()
                }
                invalidate()
            }
        }
}
