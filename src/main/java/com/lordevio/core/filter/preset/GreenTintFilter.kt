/*
 * Anaglyph preset setting only greenFactor to 0.70, other factors defaulted.
 */
package com.lordevio.core.filter.preset

class GreenTintFilter : AnaglyphEffect(
    greenFactor = 0.70f
)
