/*
 * Stateless factory for Filter.Blur; each call constructs a new BlurEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.BlurEffect

internal object BlurBuilder: () -> BlurEffect {
    override fun invoke() = BlurEffect()
}
