package com.lordevio.ui.collage.enums

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

/**
 * Gradient backgrounds of the collage. Stored by ordinal in parcels, so new entries go last. Dark
 * ones are premium.
 */
enum class BackgroundTexture(
    private val startColor: Int,
    private val endColor: Int,
    val isDark: Boolean
) {
    SUNRISE(0xFFFFE082.toInt(), 0xFFFF8A65.toInt(), false),
    SKY(0xFFB3E5FC.toInt(), 0xFF81D4FA.toInt(), false),
    MINT(0xFFDCEDC8.toInt(), 0xFF80CBC4.toInt(), false),
    NIGHT(0xFF1A237E.toInt(), 0xFF000000.toInt(), true),
    WINE(0xFF880E4F.toInt(), 0xFF311B92.toInt(), true);

    /** A new drawable on each call, so each view gets its own bounds. */
    fun createDrawable(): Drawable =
        GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(startColor, endColor))
}
