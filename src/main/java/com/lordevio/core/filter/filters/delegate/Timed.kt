package com.lordevio.core.filter.filters.delegate

/**
 * An effect that changes with time.
 */
interface Timed {
    fun setTime(time: Float)
}
