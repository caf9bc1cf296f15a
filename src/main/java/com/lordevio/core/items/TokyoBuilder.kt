/*
 * Stateless factory for Filter.AnaglyphTokyo; each call constructs a new RedTintFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.RedTintFilter

internal object TokyoBuilder: () -> RedTintFilter {
    override fun invoke() = RedTintFilter()
}
