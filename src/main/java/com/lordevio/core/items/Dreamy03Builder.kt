/*
 * Stateless factory for Filter.Dispersion; each call constructs a new Dreamy03Effect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.Dreamy03Effect

internal object Dreamy03Builder: () -> Dreamy03Effect {
    override fun invoke() = Dreamy03Effect()
}
