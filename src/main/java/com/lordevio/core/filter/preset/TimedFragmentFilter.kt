package com.lordevio.core.filter.preset

import com.lordevio.core.filter.BaseEffect
import com.lordevio.core.filter.GlUniforms
import com.lordevio.core.filter.filters.delegate.Timed

open class TimedFragmentFilter(fragmentShader: String) :
    BaseEffect(
        """attribute vec4 aPosition;
attribute vec4 aTextureCoord;
varying highp vec2 vTextureCoord;
void main() {
gl_Position = aPosition;
vTextureCoord = aTextureCoord.xy;
}
""", fragmentShader
    ), Timed {

    /**
     * -1 means no location, both before onInit and after onRelease.
     */
    private var timeLocation: Int = -1
    // Last value for the "time" uniform, applied again on every draw
    private var time = -10f

    /**
     * Before onInit the value is only stored; onDraw uploads it once the location is known.
     */
    override fun setTime(time: Float) {
        this.time = time
        if (timeLocation != -1)
            GlUniforms.setUniform1f(timeLocation, time)

    }

    override fun onDraw() {
        super.onDraw()
        if (timeLocation != -1) setTime(time)
    }

    override fun onRelease() {
        // Reset so that later setTime calls stop uploading to a released program.
        timeLocation = -1
        super.onRelease()
    }

    override fun onInit() {
        super.onInit()
        timeLocation = getUniformLocation("time")
    }
}
