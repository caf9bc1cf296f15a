/*
 * Stands in as a pack with nothing in it: empty title, zero count and ordinal, no items, no in-app
 * purchase, and never available. Its store image width and height come from ItemPackDefaults,
 * which gives -1 for both, and its price comes from formatPrice.
 */
package com.lordevio.core.items

import com.lordevio.ui.base.billing.InApp
import photo.and.video.collage.R

object EmptyItemPack : ItemPack<PackItem> {

    override val title
        get() = ""

    override val storeImage
        get() = R.drawable.empty_pack

    override val storeImageWidth: Int
        get() = ItemPack.ItemPackDefaults.unspecifiedWidth(this)

    override val storeImageHeight: Int
        get() = ItemPack.ItemPackDefaults.unspecifiedHeight(this)

    override val count: Int
        get() = 0

    override val items
        get() = emptyList<PackItem>()

    override val ordinal
        get() = 0

    override val price: String?
        get() = ItemPack.ItemPackDefaults.formatPrice(this)

    override fun isAvailable() = false

    override val inApp: InApp?
        get() = null
}
