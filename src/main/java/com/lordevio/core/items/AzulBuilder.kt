/*
 * Stateless factory for Filter.Azul; each call constructs a new HueRotation210Filter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.HueRotation210Filter

internal object AzulBuilder : () -> HueRotation210Filter {

    override fun invoke() = HueRotation210Filter()


}
