/*
 * Stateless factory for Filter.Wisp; each call constructs a new WispEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.WispEffect

internal object WispBuilder: () -> WispEffect {
    override fun invoke() = WispEffect()
}
