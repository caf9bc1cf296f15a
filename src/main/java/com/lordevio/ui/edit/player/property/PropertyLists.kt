/*
 * List helpers that copy properties, put filter and frame properties first, pick out track or move
 * properties, and build a RangedFilter from the filter and frame properties.
 */
package com.lordevio.ui.edit.player.property

fun List<Property<*>>.copyProperties(): List<Property<*>> = map { it.copy() }

/**
 * FilterProperty ranks -1, FrameProperty 0 and everything else Int.MAX_VALUE; sortedWith is
 * stable, so items of equal rank keep their input order.
 */
fun <T> List<T>.sortFiltersToTop() = sortedWith(comparator = Comparator { left, right ->
    val leftFilterPrecedence = when (left) {
        is FilterProperty -> -1
        is FrameProperty -> 0
        else -> Int.MAX_VALUE
    }
    val rightFilterPrecedence = when (right) {
        is FilterProperty -> -1
        is FrameProperty -> 0
        else -> Int.MAX_VALUE
    }
    compareValues(leftFilterPrecedence, rightFilterPrecedence)
})

fun List<Property<*>>.toTrackProperties() = filterIsInstance<TrackProperty>()

fun List<Property<*>>.toMoveProperties() = filterIsInstance<MoveProperty<*>>()

fun List<Property<*>>.toFilterChain(videoDurationMs: Long, position: Float): RangedFilter =
        (filter { it is FilterProperty || it is FrameProperty }
                .sortFiltersToTop() as List<FilterProperty>)
                .run { RangedFilter(this, videoDurationMs, position) }
