/*
 * Stateless factory for Filter.Pixelation; each call constructs a new Pixel01Effect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.Pixel01Effect

internal object Pixel01Builder: () -> Pixel01Effect {
    override fun invoke() = Pixel01Effect()
}
