package com.lordevio.ui.subscription.stories

import androidx.annotation.StringRes

/**
 * One page of the Pro screen header: a title over a background picture, with a picture in the
 * middle. The pictures are anything Glide loads (resource ids here).
 */
data class Story(
    @StringRes val titleRes: Int,
    val backgroundImage: Any,
    val centerImage: Any
)
