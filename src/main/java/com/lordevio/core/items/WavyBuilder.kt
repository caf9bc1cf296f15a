/*
 * Stateless factory for Filter.Wavy; each call constructs a new WavyEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.WavyEffect

internal object WavyBuilder: () -> WavyEffect {
    override fun invoke() = WavyEffect()
}
