/*
 * Pixelates the image into blocks and maps each block to one of four tones derived from its own
 * sample: red replaced by 25/255, green replaced by 25/255, RGB scaled by 0.6, or RGB scaled by
 * 0.2.
 */
package com.lordevio.core.filter.preset

import com.lordevio.core.filter.BaseEffect

/**
 * Coordinates snap down to a 1/200 by 1/320 grid, so x 0.0123 becomes 0.010. The nearest tone by
 * RGBA distance wins, and ties favour the 0.2 scale, then the 0.6 scale, then the red-replaced
 * tone. An opaque 0.5 gray sample is 0.40 from both replaced tones, 0.35 from the 0.6 scale and
 * 0.69 from the 0.2 scale, so it becomes 0.3 gray.
 */
class PixelCmykFilter : BaseEffect(
    """attribute vec4 aPosition;
attribute vec4 aTextureCoord;
varying highp vec2 vTextureCoord;
void main() {
gl_Position = aPosition;
vTextureCoord = aTextureCoord.xy;
}
""",

    """
varying highp vec2 vTextureCoord;

uniform sampler2D sTexture;

void main()
{
    highp vec2 sampleDivisor = vec2(1.0 / 200.0, 1.0 / 320.0);
    //highp vec4 colorDivisor = vec4(colorDepth);

    highp vec2 samplePos = vTextureCoord - mod(vTextureCoord, sampleDivisor);
    highp vec4 color = texture2D(sTexture, samplePos );

    gl_FragColor = texture2D(sTexture, samplePos);
    mediump vec4 colorCyan = vec4(25.0 / 255.0, gl_FragColor.g, gl_FragColor.b, 1.0);
    mediump vec4 colorMagenta = vec4(gl_FragColor.r, 25.0 / 255.0, gl_FragColor.b, 1.0);
    mediump vec4 colorWhite = vec4(gl_FragColor.r*0.6, gl_FragColor.g*0.6, gl_FragColor.b*0.6, 1.0);
    mediump vec4 colorBlack = vec4(gl_FragColor.r*0.2, gl_FragColor.g*0.2, gl_FragColor.b*0.2, 1.0);

    mediump vec4 endColor;
    highp float blackDistance = distance(color, colorBlack);
    highp float whiteDistance = distance(color, colorWhite);
    highp float magentaDistance = distance(color, colorMagenta);
    highp float cyanDistance = distance(color, colorCyan);

    mediump vec4 finalColor;

    highp float colorDistance = min(magentaDistance, cyanDistance);
    colorDistance = min(colorDistance, whiteDistance);
    colorDistance = min(colorDistance, blackDistance);

    if (colorDistance == blackDistance) {
    finalColor = colorBlack;
    } else if (colorDistance == whiteDistance) {
    finalColor = colorWhite;
    } else if (colorDistance == cyanDistance) {
    finalColor = colorCyan;
    } else {
    finalColor = colorMagenta;
    }

    gl_FragColor = finalColor;
}
"""
)
