/*
 * Stateless factory for Filter.AnaglyphFuji; each call constructs a new CyanTintFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.CyanTintFilter

internal object FujiBuilder: () -> CyanTintFilter {
    override fun invoke() = CyanTintFilter()
}
