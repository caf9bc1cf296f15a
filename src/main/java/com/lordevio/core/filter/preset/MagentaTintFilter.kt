/*
 * Anaglyph preset setting red and blue factors to 0.70 each.
 */
package com.lordevio.core.filter.preset

class MagentaTintFilter : AnaglyphEffect(
    redFactor = 0.70f,
    blueFactor = 0.70f
)
