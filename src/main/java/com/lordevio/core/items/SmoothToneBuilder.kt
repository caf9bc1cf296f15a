/*
 * Stateless factory for Filter.SmoothTone; each call constructs a new SketchFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.SketchFilter

internal object SmoothToneBuilder: () -> SketchFilter {
    override fun invoke() = SketchFilter()
}
