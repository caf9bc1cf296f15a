/*
 * Stateless factory for Filter.Drunk; each call constructs a new DrunkEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.DrunkEffect

internal object DrunkBuilder: () -> DrunkEffect {
    override fun invoke() = DrunkEffect()
}
