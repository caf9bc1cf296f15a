/*
 * Stateless factory for Filter.AnaglyphNagano; each call constructs a new BlueTintFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.BlueTintFilter

internal object NaganoBuilder : () -> BlueTintFilter {
    override fun invoke() = BlueTintFilter()
}
