/*
 * Stateless factory for Filter.Tiles; each call constructs a new TilesEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.TilesEffect

internal object TilesBuilder: () -> TilesEffect {
    override fun invoke() = TilesEffect()
}
