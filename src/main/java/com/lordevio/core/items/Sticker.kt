/*
 * Lists the built-in stickers, each an asset file URL plus a short description that becomes its
 * capitalized title. Every sticker is free: inApp is null and isAvailable always returns true.
 */
package com.lordevio.core.items

import android.annotation.SuppressLint
import com.lordevio.ui.base.billing.InApp

@Suppress("unused")
enum class Sticker(val url: String, val description: String) : PackItem {
    STICKER_1("file:///android_asset/resources/stickers/1.png", "rose piggy"),
    STICKER_2("file:///android_asset/resources/stickers/2.png", "bear"),
    STICKER_3("file:///android_asset/resources/stickers/3.png", "calavera"),
    STICKER_4("file:///android_asset/resources/stickers/4.png", "cupcake"),
    STICKER_5("file:///android_asset/resources/stickers/5.png", "cute boy"),
    STICKER_6("file:///android_asset/resources/stickers/6.png", "cute lama"),
    STICKER_7("file:///android_asset/resources/stickers/7.png", "disgusted-mother"),
    STICKER_8("file:///android_asset/resources/stickers/8.png", "emoji 2"),
    STICKER_9("file:///android_asset/resources/stickers/9.png", "emoji 3"),
    STICKER_10("file:///android_asset/resources/stickers/10.png", "emoji 4"),
    STICKER_11("file:///android_asset/resources/stickers/11.png", "emoji"),
    STICKER_12("file:///android_asset/resources/stickers/12.png", "fairy haha"),
    STICKER_13("file:///android_asset/resources/stickers/13.png", "fairy thumb"),
    STICKER_14("file:///android_asset/resources/stickers/14.png", "fairy love"),
    STICKER_15("file:///android_asset/resources/stickers/15.png", "gucci cat"),
    STICKER_16("file:///android_asset/resources/stickers/16.png", "jaguar love"),
    STICKER_17("file:///android_asset/resources/stickers/17.png", "jesus"),
    STICKER_18("file:///android_asset/resources/stickers/18.png", "kiss rose"),
    STICKER_19("file:///android_asset/resources/stickers/19.png", "girl tulips"),
    STICKER_20("file:///android_asset/resources/stickers/20.png", "love cake"),
    STICKER_21("file:///android_asset/resources/stickers/21.png", "paparazzi cat"),
    STICKER_22("file:///android_asset/resources/stickers/22.png", "pumpkin"),
    STICKER_23("file:///android_asset/resources/stickers/23.png", "rain girl"),
    STICKER_24("file:///android_asset/resources/stickers/24.png", "rainbow cock"),
    STICKER_25("file:///android_asset/resources/stickers/25.png", "skate lama"),
    STICKER_26("file:///android_asset/resources/stickers/26.png", "surf boy"),
    STICKER_27("file:///android_asset/resources/stickers/27.png", "swan"),
    STICKER_28("file:///android_asset/resources/stickers/28.png", "sweet swan");

    /**
     * Only this enum can assign pack, because the setter is private.
     */
    final override var pack: ItemPack<*>? = null
        private set

    /**
     * capitalize uppercases only the first character using the default locale, hence the lint
     * suppression; "rose piggy" becomes "Rose piggy" and "disgusted-mother" becomes
     * "Disgusted-mother".
     */
    @SuppressLint("DefaultLocale")
    override val title: String = description.capitalize()

    /**
     * Free regardless of purchase state, so the purchase manager is never consulted.
     */
    override fun isAvailable() = true

    override val inApp: InApp? = null
}
