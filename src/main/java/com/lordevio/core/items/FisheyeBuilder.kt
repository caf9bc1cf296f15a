/*
 * Stateless factory for Filter.Fisheye; each call constructs a new FisheyeEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.FisheyeEffect

internal object FisheyeBuilder: () -> FisheyeEffect {
    override fun invoke() = FisheyeEffect()

}
