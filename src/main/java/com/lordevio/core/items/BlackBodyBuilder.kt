/*
 * Stateless factory for Filter.BlackBody; each call constructs a new BlackBodyEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.BlackBodyEffect

internal object BlackBodyBuilder : () -> BlackBodyEffect {
    override fun invoke() = BlackBodyEffect()
}
