/*
 * Stateless factory for Filter.Rombus; each call constructs a new Rombus04Effect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.Rombus04Effect

internal object Rombus04Builder: () -> Rombus04Effect {
    override fun invoke() = Rombus04Effect()
}
