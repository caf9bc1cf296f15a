/*
 * Stateless factory for Filter.Gameboy; each call constructs a new GameboyEffect.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.GameboyEffect

internal object GameboyBuilder : () -> GameboyEffect {
    override fun invoke() = GameboyEffect()
}
