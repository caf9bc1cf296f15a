/*
 * Stateless factory for Filter.Verde; each call constructs a new HueRotation150Filter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.HueRotation150Filter

internal object VerdeBuilder: () -> HueRotation150Filter {
    override fun invoke() = HueRotation150Filter()
}
