/*
 * Stateless factory for Filter.BinaryGlitch; each call constructs a new BinaryGlitchEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.BinaryGlitchEffect

internal object BinaryGlitchBuilder: () -> BinaryGlitchEffect {
    override fun invoke() = BinaryGlitchEffect()
}
