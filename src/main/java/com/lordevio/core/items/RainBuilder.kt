/*
 * Stateless factory for Filter.Rain; each call constructs a new RainEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.RainEffect

internal object RainBuilder : () -> RainEffect {
    override fun invoke() = RainEffect()
}
