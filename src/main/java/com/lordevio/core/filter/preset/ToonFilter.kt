/*
 * Toon preset whose draw step uploads texel width and height, threshold and quantization levels,
 * each read from a ToonBaseFilter getter.
 */
package com.lordevio.core.filter.preset

import com.lordevio.core.filter.GlUniforms

class ToonFilter : ToonBaseFilter() {

    /**
     * Uniform locations are looked up by name on every draw, not cached.
     */
    override fun onDraw() {
        GlUniforms.setUniform1f(getUniformLocation("texelWidth"), getTexelWidth())
        GlUniforms.setUniform1f(getUniformLocation("texelHeight"), getTexelHeight())
        GlUniforms.setUniform1f(getUniformLocation("threshold"), getThreshold())
        GlUniforms.setUniform1f(
            getUniformLocation("quantizationLevels"),
            getQuantizationLevels()
        )
    }

}
