/*
 * Tells a view holder when a touch gesture picks it up or releases it.
 */
package com.lordevio.ui.edit.widget.touch

interface ItemStateListener {
    fun onItemSelected()
    fun onItemClear()
}
