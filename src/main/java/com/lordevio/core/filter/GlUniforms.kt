/*
 * Thin wrappers that upload one float, vec2, vec3 or int uniform to the current GLES20 program,
 * plus a linear interpolation by percent.
 */
package com.lordevio.core.filter

import android.opengl.GLES20
import java.nio.FloatBuffer

object GlUniforms {

    fun setUniform1f(location: Int, value: Float) {
        GLES20.glUniform1f(location, value)
    }

    fun setUniform2fv(location: Int, arrayValue: FloatArray) {
        GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(arrayValue))
    }

    fun setUniform3fv(location: Int, arrayValue: FloatArray) {
        GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(arrayValue))
    }

    fun setUniform1i(location: Int, value: Int) {
        GLES20.glUniform1i(location, value)
    }

    /**
     * Percent 0 gives start and 100 gives end, e.g. percent 50 from 0 to 10 gives 5.
     */
    fun interpolate(percent: Int, start: Float, end: Float): Float = start + (end - start) * percent / 100.0f
}
