/*
 * Stateless factory for Filter.Psychedelic; each call constructs a new PsychedelicEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.PsychedelicEffect

internal object PsychedelicBuilder: () -> PsychedelicEffect {
    override fun invoke() = PsychedelicEffect()
}
