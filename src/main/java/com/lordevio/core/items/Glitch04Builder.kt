/*
 * Stateless factory for Filter.Glitch; each call constructs a new Glitch04Effect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.Glitch04Effect

internal object Glitch04Builder: () -> Glitch04Effect {
    override fun invoke() = Glitch04Effect()
}
