/*
 * Stateless factory for Filter.NightVision; each call constructs a new NightVisionEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.NightVisionEffect

internal object NightVisionBuilder: () -> NightVisionEffect {
    override fun invoke() = NightVisionEffect()
}
