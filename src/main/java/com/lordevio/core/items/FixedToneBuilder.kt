/*
 * Stateless factory for Filter.FixedTone; each call constructs a new ToonFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.ToonFilter

internal object FixedToneBuilder: () -> ToonFilter {
    override fun invoke() = ToonFilter()
}
