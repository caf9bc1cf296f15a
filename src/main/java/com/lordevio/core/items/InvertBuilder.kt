/*
 * Stateless factory for Filter.Invert; each call constructs a new InvertEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.InvertEffect

internal object InvertBuilder : () -> InvertEffect {
    override fun invoke() = InvertEffect()
}
