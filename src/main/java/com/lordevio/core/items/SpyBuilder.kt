/*
 * Stateless factory for Filter.SpyGlass; each call constructs a new SpyEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.SpyEffect

internal object SpyBuilder: () -> SpyEffect {
    override fun invoke() = SpyEffect()
}
