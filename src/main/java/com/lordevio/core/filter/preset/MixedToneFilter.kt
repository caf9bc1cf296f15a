/*
 * Anaglyph preset with red 0.25, green 0.45 and blue 0.35 factors.
 */
package com.lordevio.core.filter.preset

class MixedToneFilter : AnaglyphEffect(
    redFactor = 0.25f,
    greenFactor = 0.45f,
    blueFactor = 0.35f
)
