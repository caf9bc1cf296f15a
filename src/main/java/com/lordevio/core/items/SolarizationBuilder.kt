/*
 * Stateless factory for Filter.Solarization; each call constructs a new SolarizationEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.SolarizationEffect

internal object SolarizationBuilder: () -> SolarizationEffect {
    override fun invoke() = SolarizationEffect()
}
