/*
 * Pairs each hint of the collage editor with the string resource holding its text.
 */
package com.lordevio.ui.collage.enums

import androidx.annotation.StringRes
import photo.and.video.collage.R

/** The collage editor's one-time hints. */
enum class CollageTutorial(@StringRes val textRes: Int) {
    TUTORIAL_SWAP(R.string.collage_tutorial_swap),
    TUTORIAL_ZOOM(R.string.collage_tutorial_zoom)
}
