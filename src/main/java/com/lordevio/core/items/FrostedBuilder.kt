/*
 * Stateless factory for Filter.FrostedGlass; each call constructs a new FrostedEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.FrostedEffect

internal object FrostedBuilder: () -> FrostedEffect {
    override fun invoke() = FrostedEffect()
}
