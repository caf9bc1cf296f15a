/*
 * Stateless factory for Filter.Warp; each call constructs a new WarpEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.WarpEffect

internal object WarpBuilder: () -> WarpEffect {
    override fun invoke() = WarpEffect()
}
