/*
 * Stateless factory for Filter.TvShop; each call constructs a new TvShopEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.TvShopEffect

internal object TvShopBuilder: () -> TvShopEffect {
    override fun invoke() = TvShopEffect()
}
