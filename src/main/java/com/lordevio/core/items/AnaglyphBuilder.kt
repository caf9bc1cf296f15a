/*
 * Stateless factory for Filter.Anaglyph; each call constructs a new AnaglyphEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.AnaglyphEffect

internal object AnaglyphBuilder: () -> AnaglyphEffect {
    override fun invoke() = AnaglyphEffect()
}
