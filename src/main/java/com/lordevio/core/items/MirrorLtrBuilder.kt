/*
 * Stateless factory for Filter.MirrorLTR; each call constructs a new LevelsLowFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.LevelsLowFilter

internal object MirrorLtrBuilder: () -> LevelsLowFilter {
    override fun invoke() = LevelsLowFilter()
}
