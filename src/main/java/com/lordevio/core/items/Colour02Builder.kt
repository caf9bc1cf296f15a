/*
 * Stateless factory for Filter.Violet; each call constructs a new HueRotation285Filter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.HueRotation285Filter

internal object Colour02Builder: () -> HueRotation285Filter {
    override fun invoke() = HueRotation285Filter()
}
