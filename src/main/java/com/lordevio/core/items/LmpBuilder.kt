/*
 * Stateless factory for Filter.Crt; each call constructs a new LmpEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.LmpEffect

internal object LmpBuilder : () -> LmpEffect {
    override fun invoke() = LmpEffect()
}
