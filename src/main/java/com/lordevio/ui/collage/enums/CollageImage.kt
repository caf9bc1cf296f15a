package com.lordevio.ui.collage.enums

import androidx.annotation.DrawableRes
import photo.and.video.collage.R

/**
 * Picture backgrounds of the collage. Stored by ordinal in parcels, so new entries go last. Dark
 * ones are premium.
 */
enum class CollageImage(
    @DrawableRes val iconRes: Int,
    @DrawableRes val drawableRes: Int,
    val isDark: Boolean
) {
    PEACH(R.drawable.collage_image_light_peach, R.drawable.collage_image_light_peach, false),
    MINT(R.drawable.collage_image_light_mint, R.drawable.collage_image_light_mint, false),
    SLATE(R.drawable.collage_image_dark_slate, R.drawable.collage_image_dark_slate, true),
    PURPLE(R.drawable.collage_image_dark_purple, R.drawable.collage_image_dark_purple, true);

    /** Counted from 1, as the analytics report it. */
    val index: Int
        get() = ordinal + 1
}
