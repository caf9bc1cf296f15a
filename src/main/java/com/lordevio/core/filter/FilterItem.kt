package com.lordevio.core.filter

/**
 * Pairs the effect from getFilter with its intensity and opacity values.
 */
interface FilterItem {
    val intensity: Float
    val opacity: Float
    fun getFilter(): BaseEffect
}
