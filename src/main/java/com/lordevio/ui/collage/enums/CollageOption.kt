/*
 * Maps each background-panel option to its title string. The ordinal gives an option's place, from
 * COLOR at 0 to DISTANCE at 4.
 */
package com.lordevio.ui.collage.enums

import androidx.annotation.StringRes
import photo.and.video.collage.R

/** The background panel's options, in list order. */
enum class CollageOption(@StringRes val titleRes: Int) {
    COLOR(R.string.collage_option_color),
    IMAGE(R.string.collage_option_image),
    GRADIENT(R.string.collage_option_gradient),
    ROUNDED_EDGES(R.string.collage_option_rounded_edges),
    DISTANCE(R.string.collage_option_distance)
}
