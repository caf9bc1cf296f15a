/*
 * Stateless factory for Filter.Vignette; each call constructs a new VignetteEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.VignetteEffect

internal object VignetteBuilder : () -> VignetteEffect {
    override fun invoke() = VignetteEffect()
}
