/*
 * Stateless factory for Filter.Halftone; each call constructs a new HalftoneFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.HalftoneFilter

internal object HalftoneBuilder : () -> HalftoneFilter {
    override fun invoke() = HalftoneFilter()
}
