/*
 * Stateless factory for Filter.Haze; each call constructs a new Natural04Effect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.Natural04Effect

internal object Natural04Builder: () -> Natural04Effect {
    override fun invoke() = Natural04Effect()
}
