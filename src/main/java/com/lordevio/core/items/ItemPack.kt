/*
 * Describes a store pack of items: display data, its item list and count, ordering, price and
 * availability. The defaults helper returns -1 for an unknown image size and needs a non-null
 * inApp to fetch a price label.
 */
package com.lordevio.core.items

import com.lordevio.ui.App
import com.lordevio.ui.base.billing.InApp

interface ItemPack<T : PackItem> {
    val title: String

    val storeImage: Int

    val storeImageWidth: Int

    val storeImageHeight: Int

    val count: Int
    val items: List<T>
    val ordinal: Int
    val price: String?
    fun isAvailable(): Boolean

    val inApp: InApp?

    object ItemPackDefaults {
        fun unspecifiedHeight(pack: ItemPack<*>): Int = -1

        fun unspecifiedWidth(pack: ItemPack<*>): Int = -1

        fun formatPrice(pack: ItemPack<*>): String? = App.purchaseManager.getPriceLabel(pack.inApp!!)
    }
}
