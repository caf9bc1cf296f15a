/*
 * Stateless factory for Filter.Spirals; each call constructs a new SpiralsEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.SpiralsEffect

internal object SpiralsBuilder: () -> SpiralsEffect {
    override fun invoke() = SpiralsEffect()
}
