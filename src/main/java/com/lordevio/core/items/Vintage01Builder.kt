/*
 * Stateless factory for Filter.Sepia; each call constructs a new Vintage01Effect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.Vintage01Effect

internal object Vintage01Builder : () -> Vintage01Effect {
    override fun invoke() = Vintage01Effect()
}
