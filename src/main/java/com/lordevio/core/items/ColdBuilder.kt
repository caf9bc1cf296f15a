/*
 * Stateless factory for Filter.Gloomy; each call constructs a new ColdEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.ColdEffect

internal object ColdBuilder: () -> ColdEffect {
    override fun invoke() = ColdEffect()
}
