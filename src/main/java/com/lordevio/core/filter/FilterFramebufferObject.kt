/*
 * Stand-in for a GL framebuffer with its colour texture (part of the GL filter engine): it keeps
 * only its size; there is no texture, so getTextureId() answers 0.
 */
package com.lordevio.core.filter

class FilterFramebufferObject {
    var width = 0
        private set
    var height = 0
        private set

    fun setup(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    fun bind() {}

    fun getTextureId(): Int = 0

    fun release() {
        width = 0
        height = 0
    }
}
