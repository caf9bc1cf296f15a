/*
 * Stateless factory for Filter.Posterization; each call constructs a new NordEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.NordEffect

internal object NordBuilder : () -> NordEffect {
    override fun invoke() = NordEffect()
}
