/*
 * Stateless factory for Filter.MirrorTTB; each call constructs a new LevelsHighFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.LevelsHighFilter

internal object MirrorTtbBuilder: () -> LevelsHighFilter {
    override fun invoke() = LevelsHighFilter()
}
