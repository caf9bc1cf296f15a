/*
 * Stateless factory for Filter.Fresnel; each call constructs a new FishEyeFresnelEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.FishEyeFresnelEffect

internal object FishEyeFresnelBuilder: () -> FishEyeFresnelEffect {
    override fun invoke() = FishEyeFresnelEffect()
}
