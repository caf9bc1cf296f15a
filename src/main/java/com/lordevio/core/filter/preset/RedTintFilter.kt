/*
 * Anaglyph preset setting only redFactor to 0.70, other factors defaulted.
 */
package com.lordevio.core.filter.preset

class RedTintFilter : AnaglyphEffect(
    redFactor = 0.70f
)
