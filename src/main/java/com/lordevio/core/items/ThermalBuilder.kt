/*
 * Stateless factory for Filter.Thermal; each call constructs a new ThermalEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.ThermalEffect

internal object ThermalBuilder : () -> ThermalEffect {
    override fun invoke() = ThermalEffect()
}
