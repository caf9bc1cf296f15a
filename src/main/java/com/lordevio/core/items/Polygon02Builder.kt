/*
 * Stateless factory for Filter.Polygons; each call constructs a new Polygon02Effect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.Polygon02Effect

internal object Polygon02Builder: () -> Polygon02Effect {
    override fun invoke() = Polygon02Effect()
}
