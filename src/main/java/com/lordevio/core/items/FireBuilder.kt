/*
 * Stateless factory for Filter.Fire; each call constructs a new FireEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.FireEffect

internal object FireBuilder: () -> FireEffect {
    override fun invoke() = FireEffect()
}
