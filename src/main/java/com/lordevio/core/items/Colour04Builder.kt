/*
 * Stateless factory for Filter.ColorPulse; each call constructs a new Colour04Effect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.Colour04Effect

internal object Colour04Builder: () -> Colour04Effect {
    override fun invoke() = Colour04Effect()
}
