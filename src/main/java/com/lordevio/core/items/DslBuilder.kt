/*
 * Stateless factory for Filter.Lsd; each call constructs a new DslEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.DslEffect

internal object DslBuilder: () -> DslEffect {
    override fun invoke() = DslEffect()
}
