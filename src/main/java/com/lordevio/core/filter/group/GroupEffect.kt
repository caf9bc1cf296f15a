package com.lordevio.core.filter.group

/**
 * The time-ranged effect group: its items are the ranges.
 */
typealias GroupEffect = com.lordevio.ui.edit.player.property.RangedFilter
