/*
 * Stateless factory for Filter.CrossStitching; each call constructs a new CrossStitchingEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.CrossStitchingEffect

internal object CrossStitchingBuilder: () -> CrossStitchingEffect {
    override fun invoke() = CrossStitchingEffect()
}
