/*
 * Common contract for selectable items: a title, an optional pack and in-app product, and
 * availability.
 */
package com.lordevio.core.items

import com.lordevio.ui.base.billing.InApp

interface PackItem {
    val inApp: InApp?
    val pack: ItemPack<*>?
    val title: String

    fun isAvailable(): Boolean
}
