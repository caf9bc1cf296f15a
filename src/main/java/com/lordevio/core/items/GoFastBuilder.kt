/*
 * Stateless factory for Filter.GoFast; each call constructs a new GoFastEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.GoFastEffect

internal object GoFastBuilder: () -> GoFastEffect {
    override fun invoke() = GoFastEffect()
}
