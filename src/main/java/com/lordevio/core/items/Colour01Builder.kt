/*
 * Stateless factory for Filter.ColorBalance; each call constructs a new Colour01Effect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.Colour01Effect

internal object Colour01Builder: () -> Colour01Effect {
    override fun invoke() = Colour01Effect()
}
