package com.lordevio.ui.edit.player.property

import com.lordevio.core.filter.FilterFramebufferObject

/**
 * A single shared instance, so every RangedFilter draws into the same buffers. It starts with 5.
 */
class FilterPool {

    private val filters = ArrayList<FilterFramebufferObject>()

    init {
        resize(5)
    }

    fun getFilterAt(index: Int) = filters[index]

    fun resetAll() {
        // Releases the buffers but keeps them in the list for reuse.
        filters.forEach { it.release() }
    }

    fun resize(size: Int) {
        while (filters.size < size) {
            filters.add(FilterFramebufferObject())
        }
        if (filters.size > size) {
            while (filters.size > size) {
                filters.removeAt(filters.size - 1)
            }
        }
    }

    /**
     * Applies the frame size to every pooled buffer.
     */
    fun setSize(width: Int, height: Int) {
        filters.forEach { it.setup(width, height) }
    }

    companion object {
        @JvmStatic
        val instance = FilterPool()
    }
}
