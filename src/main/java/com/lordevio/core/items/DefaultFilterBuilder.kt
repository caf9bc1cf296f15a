/*
 * Fallback factory for Filter entries given no builder; constructs a plain BaseEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.BaseEffect

internal object DefaultFilterBuilder : () -> BaseEffect {
    override fun invoke() = BaseEffect()
}
