/*
 * Stateless factory for Filter.Beveled; each call constructs a new BeveledEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.BeveledEffect

internal object BeveledBuilder: () -> BeveledEffect {
    override fun invoke() = BeveledEffect()
}
