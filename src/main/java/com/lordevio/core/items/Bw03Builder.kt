/*
 * Stateless factory for Filter.BwStrobe; each call constructs a new Bw03Effect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.Bw03Effect

internal object Bw03Builder: () -> Bw03Effect {
    override fun invoke() = Bw03Effect()
}
