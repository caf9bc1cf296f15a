/*
 * Stateless factory for Filter.Filter11; each call constructs a new Shader11Filter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.Shader11Filter

internal object Glitch01Builder: () -> Shader11Filter {
    override fun invoke() = Shader11Filter()
}
