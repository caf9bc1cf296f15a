/*
 * Anaglyph preset setting green and blue factors to 0.50 each.
 */
package com.lordevio.core.filter.preset

class CyanTintFilter : AnaglyphEffect(
    greenFactor = 0.50f,
    blueFactor = 0.50f
)
