/*
 * Stateless factory for Filter.NoisyMirror; each call constructs a new NoisyMirrorEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.NoisyMirrorEffect

internal object NoisyMirrorBuilder: () -> NoisyMirrorEffect {
    override fun invoke() = NoisyMirrorEffect()
}
