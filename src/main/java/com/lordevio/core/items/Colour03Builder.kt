/*
 * Stateless factory for Filter.ColorWheel; each call constructs a new Colour03Effect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.Colour03Effect

internal object Colour03Builder: () -> Colour03Effect {
    override fun invoke() = Colour03Effect()
}
