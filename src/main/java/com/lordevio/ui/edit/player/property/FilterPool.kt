/*
 * Keeps one shared, resizable list of framebuffer objects that callers reach by index. resize adds
 * buffers or trims from the end, setSize sets up every buffer at one frame size, and resetAll
 * releases each buffer but keeps it in the list.
 */
package com.lordevio.ui.edit.player.property

import com.lordevio.core.filter.FilterFramebufferObject

class FilterPool {

    private val buffers = ArrayList<FilterFramebufferObject>()

    init {
        // The pool starts with five buffers; RangedFilter then resizes it to fit its own ranges.
        resize(5)
    }

    fun getBufferAt(index: Int) = buffers[index]

    fun resetAll() {
        buffers.forEach { it.release() }
    }

    fun resize(size: Int) {
        while (buffers.size < size) {
            buffers.add(FilterFramebufferObject())
        }
        if (buffers.size > size) {
            while (buffers.size > size) {
                buffers.removeAt(buffers.size - 1)
            }
        }
    }

    fun setSize(width: Int, height: Int) {
        buffers.forEach { it.setup(width, height) }
    }

    companion object {
        @JvmStatic
        val instance = FilterPool()
    }
}
