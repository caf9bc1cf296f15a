/*
 * Stand-in for the GL filter engine's base effect (a shader program drawn over a quad into a
 * framebuffer). A renderer is not rebuilt here: no GL program is compiled and nothing is drawn.
 * The life cycle (setup, size, draw, release) still runs its hooks, so that the effects' own code
 * runs, and the data an effect carries (ranges, overlays, watermark) is read by FilterComposer.
 */
package com.lordevio.core.filter

import android.graphics.Bitmap
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.UnitTransformation

open class BaseEffect(
    val vertexShader: String = "",
    val fragmentShader: String = ""
) {
    var isSetup = false
        private set
    var frameWidth = 0
        private set
    var frameHeight = 0
        private set

    open fun setup() {
        release()
        onInit()
        isSetup = true
    }

    open fun setFrameSize(width: Int, height: Int) {
        frameWidth = width
        frameHeight = height
        onSizeChanged(width, height)
    }

    open fun draw(textureId: Int, target: FilterFramebufferObject?) {
        onDraw()
    }

    open fun release() {
        if (isSetup) onRelease()
        isSetup = false
    }

    protected open fun onInit() {}

    protected open fun onDraw() {}

    protected open fun onRelease() {}

    protected open fun onSizeChanged(width: Int, height: Int) {}

    /**
     * No program is compiled, so no uniform has a location: -1, as GL answers for an unknown name.
     */
    fun getUniformLocation(name: String): Int = -1

    /**
     * A Glide transformation for still previews (store thumbnails); without a renderer the picture
     * is left as it is.
     */
    open fun build(): Transformation<Bitmap> = UnitTransformation.get()
}
