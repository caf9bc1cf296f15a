/*
 * Stateless factory for Filter.BwLight; each call constructs a new ConnectEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.ConnectEffect

internal object ConnectBuilder: () -> ConnectEffect {
    override fun invoke() = ConnectEffect()
}
