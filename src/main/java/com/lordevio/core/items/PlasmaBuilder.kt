/*
 * Stateless factory for Filter.Plasma; each call constructs a new PlasmaEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.PlasmaEffect

internal object PlasmaBuilder: () -> PlasmaEffect {
    override fun invoke() = PlasmaEffect()
}
