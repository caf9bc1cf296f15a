/*
 * Enumerates the font packs sold in the store. Each pack carries its title, a store image with its
 * pixel dimensions, the names of its fonts and an in-app product built from a SKU string. Font
 * objects are resolved from those names on the first read of items and then cached. Availability
 * and price are both looked up through the app's purchase manager using the pack's inApp.
 */
package com.lordevio.core.items

import androidx.annotation.Keep
import com.lordevio.ui.App
import com.lordevio.ui.base.billing.BillingSkus
import com.lordevio.ui.base.billing.InApp
import photo.and.video.collage.R

@Keep
@Suppress("unused")
enum class FontPack(
        override var title: String,
        override val storeImage: Int,
        override val storeImageWidth: Int,
        override val storeImageHeight: Int,
        private val itemNames: List<String>,
        override val inApp: InApp?
) : ItemPack<Font> {
    Casual(
            title = "Casual",
            storeImage = R.drawable.f_casual,
            storeImageWidth = 335,
            storeImageHeight = 117,
            itemNames = listOf("LobsterTwo", "Pacifico", "DeftoneStylus", "Blackchancery"),
            inApp = BillingSkus.createInApp("font_pack_casual")
    ),
    Handwritten(
            title = "Handwritten",
            storeImage = R.drawable.f_handwritten,
            storeImageWidth = 335,
            storeImageHeight = 116,
            itemNames = listOf("EutemiaI", "Scriptina", "Pecita", "Brownbaglunch"),
            inApp = BillingSkus.createInApp("font_pack_handwritten")
    ),
    Brushed(
            title = "Brushed",
            storeImage = R.drawable.f_brushed,
            storeImageWidth = 335,
            storeImageHeight = 113,
            itemNames = listOf("Blowbrush", "Paintypaint", "Serpico", "CevicheOne"),
            inApp = BillingSkus.createInApp("font_pack_brushed")
    ),
    Vintage(
            title = "Vintage",
            storeImage = R.drawable.f_vintage,
            storeImageWidth = 335,
            storeImageHeight = 113,
            itemNames = listOf("Antsypants", "AirstreamNf", "Anakronism"),
            inApp = BillingSkus.createInApp("font_pack_vintage")
    ),
    Gothic(
            title = "Gothic",
            storeImage = R.drawable.f_gothic,
            storeImageWidth = 335,
            storeImageHeight = 107,
            itemNames = listOf("BradleyGratis", "GotischWeissUnz1a", "CaslonAntique", "AlmendraSc"),
            inApp = BillingSkus.createInApp("font_pack_gothic")
    ),
    Cyrillic(
            title = "Cyrillic",
            storeImage = R.drawable.f_cyrillic,
            storeImageWidth = 335,
            storeImageHeight = 110,
            itemNames = listOf("NautilusPompilius", "Molot", "Beograd"),
            inApp = BillingSkus.createInApp("font_pack_cyrillic")
    ),
    Elegant(
            title = "Elegant",
            storeImage = R.drawable.f_elegant,
            storeImageWidth = 335,
            storeImageHeight = 79,
            itemNames = listOf("HighSummit", "Lalytta"),
            inApp = BillingSkus.createInApp("font_pack_elegant")
    );

    /**
     * Cache behind items, null until items is first read.
     */
    private var _items: List<Font>? = null

    override val items: List<Font>
        get() {
            // Each name must match a Font constant exactly, because Font.valueOf throws
            // IllegalArgumentException otherwise; for example, Vintage resolves three fonts and
            // Elegant two.
            if (_items == null) {
                _items = itemNames.map { Font.valueOf(it) }
            }
            return _items!!
        }

    /**
     * Taken from the name list at construction, so it is known without resolving any Font; for
     * example, Casual gives 4.
     */
    override val count = itemNames.size

    // ItemPack.ordinal is implemented by Enum.ordinal
    override val price: String?
        get() = ItemPack.ItemPackDefaults.formatPrice(this)

    /**
     * True only when the purchase manager reports this pack's in-app product as unlocked.
     */
    override fun isAvailable(): Boolean =
            App.purchaseManager.isInAppUnlocked(inApp)
}
