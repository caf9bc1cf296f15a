/*
 * Stateless factory for Filter.Grayscale; each call constructs a new Bw01Effect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.Bw01Effect

internal object Bw01Builder: () -> Bw01Effect {
    override fun invoke() = Bw01Effect()
}
