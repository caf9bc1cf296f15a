/*
 * Stateless factory for Filter.AnaglyphColdNight; each call constructs a new MixedToneFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.MixedToneFilter

internal object North03Builder: () -> MixedToneFilter {
    override fun invoke() = MixedToneFilter()
}
