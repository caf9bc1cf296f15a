/*
 * Stateless factory for Filter.Crosshatching; each call constructs a new CrosshatchingEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.CrosshatchingEffect

internal object CrosshatchingBuilder: () -> CrosshatchingEffect {
    override fun invoke() = CrosshatchingEffect()
}
