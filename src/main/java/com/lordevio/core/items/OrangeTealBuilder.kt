/*
 * Stateless factory for Filter.OrangeTeal; each call constructs a new OrangeTealEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.OrangeTealEffect

internal object OrangeTealBuilder: () -> OrangeTealEffect {
    override fun invoke() = OrangeTealEffect()
}
