package com.lordevio.core.filter

/**
 * Pairs the effect in filter with the part of the video it covers: intensity is the start and
 * opacity the end, both fractions of the duration.
 */
interface FilterItem {
    val intensity: Float
    val opacity: Float
    val filter: BaseEffect
}
