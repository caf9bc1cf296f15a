/*
 * Stateless factory for Filter.Snow; each call constructs a new SnowEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.SnowEffect

internal object SnowBuilder : () -> SnowEffect {
    override fun invoke() = SnowEffect()
}
