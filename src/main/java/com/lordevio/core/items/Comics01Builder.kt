/*
 * Stateless factory for Filter.Dawnbringer; each call constructs a new Comics01Effect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.Comics01Effect

internal object Comics01Builder: () -> Comics01Effect {
    override fun invoke() = Comics01Effect()
}
