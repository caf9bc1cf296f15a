/*
 * Stateless factory for Filter.SplitColor; each call constructs a new Dreamy02Effect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.Dreamy02Effect

internal object Dreamy02Builder: () -> Dreamy02Effect {
    override fun invoke() = Dreamy02Effect()
}
