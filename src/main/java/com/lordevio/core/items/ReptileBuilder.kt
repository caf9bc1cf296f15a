/*
 * Stateless factory for Filter.Reptile; each call constructs a new ReptileEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.ReptileEffect

internal object ReptileBuilder: () -> ReptileEffect {
    override fun invoke() = ReptileEffect()
}
