/*
 * Lists the main-screen cards in display order, each tied to the FilterPack or FontPack it sells.
 * Pro is the only entry without a pack.
 */
package com.lordevio.core.items

import photo.and.video.collage.R

/**
 * The cards of the main screen: Pro first, then one card per filter or font pack.
 */
enum class Feature(val pack: ItemPack<*>?) {
    Pro(null),
    BlackAndWhite(FilterPack.BlackAndWhite),
    VanillaSky(FilterPack.VanillaSky),
    MysteriousJapan(FilterPack.MysteriousJapan),
    Glitch(FilterPack.Glitch),
    North(FilterPack.North),
    PixelMachine(FilterPack.PixelMachine),
    WhatsOnTv(FilterPack.WhatsOnTv),
    InTheGreentime(FilterPack.InTheGreentime),
    OnFire(FilterPack.OnFire),
    Disco(FilterPack.Disco),
    NeonJungle(FilterPack.NeonJungle),
    Mirror(FilterPack.Mirror),
    FishEye(FilterPack.FishEye),
    Dreamy(FilterPack.Dreamy),
    Colors(FilterPack.Colors),
    Comics(FilterPack.Comics),
    GoFreaky(FilterPack.GoFreaky),
    Casual(FontPack.Casual),
    Handwritten(FontPack.Handwritten),
    Brushed(FontPack.Brushed),
    Vintage(FontPack.Vintage),
    Gothic(FontPack.Gothic),
    Cyrillic(FontPack.Cyrillic),
    Elegant(FontPack.Elegant);

    /**
     * Pro has no pack, so the safe call gives null and the card shows the placeholder drawable
     * instead.
     */
    val imageRes: Int get() = pack?.storeImage ?: R.drawable.store_pack_placeholder_image
}
