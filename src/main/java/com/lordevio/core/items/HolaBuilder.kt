/*
 * Stateless factory for Filter.Hola; each call constructs a new HueRotation110Filter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.HueRotation110Filter

internal object HolaBuilder: () -> HueRotation110Filter {
    override fun invoke() = HueRotation110Filter()
}
