/*
 * Anaglyph preset setting only blueFactor to 0.70, other factors defaulted.
 */
package com.lordevio.core.filter.preset

class BlueTintFilter : AnaglyphEffect(
    blueFactor = 0.70f
)
