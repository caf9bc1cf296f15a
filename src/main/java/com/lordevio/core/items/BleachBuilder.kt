/*
 * Stateless factory for Filter.Bleach; each call constructs a new BleachEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.BleachEffect

internal object BleachBuilder: () -> BleachEffect {
    override fun invoke() = BleachEffect()
}
