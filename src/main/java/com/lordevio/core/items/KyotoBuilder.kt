/*
 * Stateless factory for Filter.AnaglyphKyoto; each call constructs a new MagentaTintFilter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.MagentaTintFilter

internal object KyotoBuilder: () -> MagentaTintFilter {
    override fun invoke() = MagentaTintFilter()

}
