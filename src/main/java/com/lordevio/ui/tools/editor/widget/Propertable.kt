package com.lordevio.ui.tools.editor.widget

import android.view.View
import com.lordevio.ui.edit.player.property.MoveProperty

/**
 * An overlay view that shows one movable property. currentProperty() returns the property with the
 * view's current placement written into it.
 */
interface Propertable {
    fun propertyId(): String?

    fun currentProperty(): MoveProperty<*>?

    fun setProperty(property: MoveProperty<*>)
}

/** Places the view as the property says; translations are fractions of the parent's size. */
internal fun View.applyMove(property: MoveProperty<*>) {
    val parentView = parent as? View
    translationX = property.translateX * (parentView?.width ?: 0)
    translationY = property.translateY * (parentView?.height ?: 0)
    rotation = property.rotation
    scaleX = property.scaleX
    scaleY = property.scaleY
}

/** Writes the view's placement into the property (inverse of applyMove). */
internal fun View.readMove(property: MoveProperty<*>) {
    val parentView = parent as? View
    val width = parentView?.width ?: 0
    val height = parentView?.height ?: 0
    if (width > 0) property.translateX = translationX / width
    if (height > 0) property.translateY = translationY / height
    property.rotation = rotation
    property.scaleX = scaleX
    property.scaleY = scaleY
}
