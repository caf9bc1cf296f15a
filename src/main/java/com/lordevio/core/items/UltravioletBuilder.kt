/*
 * Stateless factory for Filter.Ultraviolet; each call constructs a new UltravioletEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.UltravioletEffect

internal object UltravioletBuilder: () -> UltravioletEffect {
    override fun invoke() = UltravioletEffect()
}
