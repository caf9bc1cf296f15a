/*
 * Stateless factory for Filter.Seventy; each call constructs a new SeventyEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.SeventyEffect

internal object SeventyBuilder: () -> SeventyEffect {
    override fun invoke() = SeventyEffect()
}
