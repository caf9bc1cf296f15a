/*
 * Stateless factory for Filter.Laplace; each call constructs a new GreyBEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.GreyBEffect

internal object GreyBBuilder: () -> GreyBEffect {
    override fun invoke() = GreyBEffect()
}
