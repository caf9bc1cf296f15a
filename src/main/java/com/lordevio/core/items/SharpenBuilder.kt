/*
 * Stateless factory for Filter.Sharpen; each call constructs a new SharpenEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.SharpenEffect

internal object SharpenBuilder : () -> SharpenEffect {
    override fun invoke() = SharpenEffect()
}
