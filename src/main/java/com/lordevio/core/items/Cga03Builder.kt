/*
 * Stateless factory for Filter.CGAColorSpace; each call constructs a new PixelCmykFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.PixelCmykFilter

internal object Cga03Builder: () -> PixelCmykFilter {
    override fun invoke() = PixelCmykFilter()
}
