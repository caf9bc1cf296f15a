/*
 * Stateless factory for Filter.OldMovie; each call constructs a new Bw02Effect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.Bw02Effect

internal object Bw02Builder : () -> Bw02Effect {
    override fun invoke() = Bw02Effect()
}
