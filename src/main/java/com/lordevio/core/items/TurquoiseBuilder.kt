/*
 * Stateless factory for Filter.Turquoise; each call constructs a new HueRotation180Filter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.HueRotation180Filter

internal object TurquoiseBuilder: () -> HueRotation180Filter {
    override fun invoke() = HueRotation180Filter()
}
