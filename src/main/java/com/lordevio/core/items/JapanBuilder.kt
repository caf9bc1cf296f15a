/*
 * Stateless factory for Filter.AnaglyphJapan; each call constructs a new GreenTintFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.GreenTintFilter

internal object JapanBuilder: () -> GreenTintFilter {
    override fun invoke() = GreenTintFilter()
}
