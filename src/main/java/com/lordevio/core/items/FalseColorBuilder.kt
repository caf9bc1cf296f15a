/*
 * Stateless factory for Filter.FalseColor; each call constructs a new FalseColorEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.FalseColorEffect

internal object FalseColorBuilder: () -> FalseColorEffect {
    override fun invoke() = FalseColorEffect()
}
