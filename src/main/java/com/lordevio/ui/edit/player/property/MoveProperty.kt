package com.lordevio.ui.edit.player.property

import com.lordevio.core.filter.BaseEffect
import com.lordevio.core.filter.FilterItem

/**
 * A property the user places on the frame (text, sticker): its position as fractions of the
 * frame, rotation, skew, scale and alpha.
 */
abstract class MoveProperty<T>(
    key: T,
    start: Float,
    end: Float,
    id: String,
    var translateX: Float,
    var translateY: Float,
    var rotation: Float,
    var skew: Float,
    var scaleX: Float,
    var scaleY: Float,
    var alpha: Float
) : Property<T>(key, start, end, id), FilterItem {

    abstract fun createFilter(): BaseEffect

    override val filter: BaseEffect by lazy { createFilter() }

    override val intensity: Float get() = start

    override val opacity: Float get() = end
}
