package com.lordevio.ui.edit.widget.property

import com.lordevio.ui.edit.player.property.Property

interface PropertyListener {
    fun onPropertyTapped(property: Property<*>)
    fun onPropertyLongPressed(property: Property<*>)
    fun onPropertyDragStarted(property: Property<*>)
    fun onPropertyDragged(property: Property<*>)
    fun onPropertyDragEnded(property: Property<*>)
    /**
     * This and onPropertySelected have an empty default; implementers must supply the others.
     */
    fun onPropertyChanged(property: Property<*>) {}

    /** The selected property changed; null when the selection was cleared. */
    fun onPropertySelected(property: Property<*>?) {}
}
