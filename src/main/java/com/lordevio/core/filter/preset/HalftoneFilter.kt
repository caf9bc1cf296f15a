/*
 * Renders the image as a grayscale halftone: the fragment shader builds a rotated cosine dot
 * pattern, adds it to each pixel's luminance and thresholds the sum. Size changes set texelWidth,
 * and every draw uploads texelWidth, intensity and angle after the base draw step, so the shader
 * always uses the latest width.
 */
package com.lordevio.core.filter.preset

import com.lordevio.core.filter.BaseEffect
import com.lordevio.core.filter.GlUniforms

class HalftoneFilter : BaseEffect(
    """attribute vec4 aPosition;
attribute vec4 aTextureCoord;
varying highp vec2 vTextureCoord;
void main() {
gl_Position = aPosition;
vTextureCoord = aTextureCoord.xy;
}
""",

    """
precision highp float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;
uniform float texelWidth;
uniform int orientation;
const float PI = 3.14159265;
const float PI180 = float(PI / 180.0);
const float threshold = 0.8;
uniform float paramIntensity;
uniform float paramAngle;
float sind(float a) { return sin(a * PI180); }
float cosd(float a) { return cos(a * PI180); }
float added(vec2 sh, float sa, float ca, vec2 c, float d) {
	return 0.5 + 0.25 * cos((sh.x * sa + sh.y * ca + c.x) * d) + 0.25 * cos((sh.x * ca - sh.y * sa + c.y) * d);
}
void main() {
	float dotSize = 2.0 + paramIntensity * texelWidth * 36.0;
	float angle = (paramAngle / 100.0)*90.0;
	vec2 rotationCenter = vec2(0.5, 0.5);
	vec2 shift = vTextureCoord - rotationCenter;
	float rasterPattern = added(shift, sind(angle), cosd(angle), rotationCenter, PI / dotSize * 680.0);
	vec4 srcPixel = texture2D(sTexture, vTextureCoord);
	float avg = 0.2125 * srcPixel.r + 0.7154 * srcPixel.g + 0.0721 * srcPixel.b;
    float gray = (rasterPattern * threshold + avg - threshold) / (1.0 - threshold);
    gl_FragColor = vec4(gray, gray, gray, 1.0);
}
"""
) {
    /**
     * Stays 0 until onSizeChanged runs, so dotSize is just 2.0 before the first size arrives.
     */
    private var texelWidth: Float = 0.0f
    /**
     * Scales the dot size: width 720 gives texelWidth about 0.00139, so dotSize = 2 + 25 × 0.00139
     * × 36 ≈ 3.25.
     */
    private var intensity: Float = 25.0f
    /**
     * The shader maps it as (angle / 100) × 90 degrees, so 50 gives 45.
     */
    private var angle: Float = 50.0f

    override fun onDraw() {
        super.onDraw()
        GlUniforms.setUniform1f(getUniformLocation("texelWidth"), texelWidth)
        GlUniforms.setUniform1f(getUniformLocation("paramIntensity"), intensity)
        GlUniforms.setUniform1f(getUniformLocation("paramAngle"), angle)
    }

    override fun onSizeChanged(width: Int, height: Int) {
        this.texelWidth = 1.0f / width
    }
}
