package com.lordevio.ui.edit.player.property

import com.lordevio.core.filter.BaseEffect
import com.lordevio.core.filter.FilterItem

/**
 * A property drawn as an effect over its range of the video.
 */
abstract class BaseFilterProperty<T>(
    key: T,
    start: Float,
    end: Float,
    id: String
) : Property<T>(key, start, end, id), FilterItem {

    abstract fun createFilter(): BaseEffect

    override val filter: BaseEffect by lazy { createFilter() }

    override val intensity: Float get() = start

    override val opacity: Float get() = end
}
