/*
 * Draws a chain of filters onto one target, each filter active over a fraction of the video's
 * duration. On each draw, the time becomes a fraction, and every range covering it draws in list
 * order. A range that a later range also covers draws into a pooled framebuffer, whose texture
 * then feeds the next range. The last covering range draws to the target, or to the default
 * framebuffer when there is none. When no range covers the time, the base effect draws the texture
 * instead. Buffers come from the shared FilterPool.
 */
package com.lordevio.ui.edit.player.property

import android.opengl.GLES20

import com.lordevio.core.filter.BaseEffect
import com.lordevio.core.filter.FilterFramebufferObject
import com.lordevio.core.filter.FilterItem
import com.lordevio.core.filter.filters.delegate.Timed

open class RangedFilter(private val ranges: List<FilterItem>,
                        private val durationMs: Long,
                        private var position: Float = 0f
) : BaseEffect(),
        Timed {
    /**
     * Holds the texture fed to the next filter; each off-screen pass replaces it with that pass's
     * output.
     */
    private var textureId: Int = 0

    val items: List<FilterItem> get() = ranges
    private val pool = FilterPool.instance

    init {
        // Only ranges before the last can draw off-screen, and range i uses buffer i, so
        // ranges.size - 1 buffers are enough.
        pool.resize(ranges.size - 1)
        ranges.forEach {
            if (it.filter is Timed) {
                (it.filter as Timed).setTime(position)
            }
        }
    }

    override fun setTime(position: Float) {
        this.position = position
    }

    override fun draw(textureId: Int, target: FilterFramebufferObject?) {
        this.textureId = textureId
        // Treats position as seconds and turns it into a fraction of the duration, for example 2.5
        // × 1000 / 10000 ms = 0.25. Here intensity and opacity serve as a range's inclusive start
        // and end fractions.
        val position = position * 1000f / durationMs
        var isFilterRendered = false

        ranges.forEachIndexed { index, filterRange ->
            if (position >= filterRange.intensity
                    && position <= filterRange.opacity) {
                isFilterRendered = true

                val filter: BaseEffect = filterRange.filter

                // a later range also covering this position makes this one draw off-screen
                var isIntersect = false
                // Scans only the ranges after this one, so the last covering range always draws
                // straight to the target.
                for (i in index + 1 until ranges.size) {
                    val range = ranges[i]
                    if (position >= range.intensity
                            && position <= range.opacity) {
                        isIntersect = true
                    }
                }

                if (isIntersect) {
                    val fbo = pool.getBufferAt(index)
                    fbo.bind()

                    // clear the pooled buffer before drawing into it
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

                    if (filter is Timed) {
                        filter.setTime(this.position)
                    }
                    filter.draw(this.textureId, fbo)
                    // This output texture becomes the input of the next covering range.
                    this.textureId = fbo.getTextureId()
                } else {
                    if (target != null) {
                        target.bind()
                    } else {
                        // With no target, drawing goes to the default framebuffer.
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
                    }
                    if (filter is Timed) {
                        filter.setTime(this.position)
                    }
                    filter.draw(this.textureId, target)
                }
            }
        }

        if (!isFilterRendered) {
            super.draw(this.textureId, target)
        }
    }

    override fun release() {
        ranges.forEach {
            it.filter.release()
        }
        // The pool is shared, so this releases buffers that other RangedFilter instances also use.
        pool.resetAll()
        super.release()
    }

    override fun setFrameSize(width: Int, height: Int) {
        super.setFrameSize(width, height)
        ranges.forEach {
            it.filter.setFrameSize(width, height)
        }
        pool.setSize(width, height)
    }

    override fun setup() {
        super.setup()
        ranges.forEach {
            it.filter.setup()
        }
    }

    /**
     * Returns a new, re-sorted filter that includes the added range; this instance stays
     * unchanged.
     */
    fun withRange(range: FilterItem): BaseEffect {
        val newRanges = ranges + range
        return RangedFilter(newRanges.sortFiltersToTop(), durationMs, position)
    }

}
