/*
 * Stateless factory for Filter.Matrix; each call constructs a new Green01Effect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.Green01Effect

internal object Green01Builder: () -> Green01Effect {
    override fun invoke() = Green01Effect()
}
