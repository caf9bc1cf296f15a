/*
 * Stateless factory for Filter.LowQuality; each call constructs a new Glitch03Effect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.Glitch03Effect

internal object Glitch03Builder: () -> Glitch03Effect {
    override fun invoke() = Glitch03Effect()
}
