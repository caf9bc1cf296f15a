/*
 * Stateless factory for Filter.RadialBlur; each call constructs a new BlancoEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.BlancoEffect

internal object BlancoBuilder: () -> BlancoEffect {
    override fun invoke() = BlancoEffect()
}
