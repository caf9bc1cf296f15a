/*
 * Defines the store's filter packs. Each pack has a display title, a purchase SKU turned into an
 * InApp when the constant is built, and by default the shared filter_pack store image. A pack's
 * filters are found by scanning every Filter for those whose pack is this constant, and the scan
 * is repeated on each read of items or count. Availability asks the app's purchase manager whether
 * the pack's InApp is unlocked. Image sizes and price come from ItemPackDefaults.
 */
package com.lordevio.core.items

import androidx.annotation.Keep
import com.lordevio.ui.App
import com.lordevio.ui.base.billing.BillingSkus
import com.lordevio.ui.base.billing.InApp
import photo.and.video.collage.R

/**
 * The filter packs of the store; Filter entries name their pack by the constant's name.
 */
@Keep
enum class FilterPack(
        override val title: String,
        sku: String,
        override val storeImage: Int = R.drawable.filter_pack
) : ItemPack<Filter> {
    BlackAndWhite("Black and White", "filter_pack_black_and_white"),
    VanillaSky("Vanilla Sky", "filter_pack_vanilla_sky"),
    MysteriousJapan("Mysterious Japan", "filter_pack_mysterious_japan"),
    Glitch("Glitch", "filter_pack_glitch"),
    North("North", "filter_pack_north"),
    PixelMachine("Pixel Machine", "filter_pack_pixel_machine"),
    WhatsOnTv("What's on TV", "filter_pack_whats_on_tv"),
    InTheGreentime("In the Greentime", "filter_pack_in_the_greentime"),
    OnFire("On Fire", "filter_pack_on_fire"),
    Disco("Disco", "filter_pack_disco"),
    NeonJungle("Neon Jungle", "filter_pack_neon_jungle"),
    Mirror("Mirror", "filter_pack_mirror"),
    FishEye("Fish Eye", "filter_pack_fish_eye"),
    Dreamy("Dreamy", "filter_pack_dreamy"),
    Colors("Colors", "filter_pack_colors"),
    Comics("Comics", "filter_pack_comics"),
    GoFreaky("Go Freaky", "filter_pack_go_freaky");

    override val inApp: InApp = BillingSkus.createInApp(sku)

    override val storeImageWidth: Int
        get() = ItemPack.ItemPackDefaults.unspecifiedWidth(this)

    override val storeImageHeight: Int
        get() = ItemPack.ItemPackDefaults.unspecifiedHeight(this)

    /**
     * Scans all Filter values on every access, and count triggers the same scan. A pack that no
     * filter names gives an empty list and a count of 0.
     */
    override val items: List<Filter>
        get() = Filter.values().filter { it.pack == this }

    override val count: Int
        get() = items.size

    override val price: String?
        get() = ItemPack.ItemPackDefaults.formatPrice(this)

    override fun isAvailable(): Boolean = App.purchaseManager.isInAppUnlocked(inApp)
}
