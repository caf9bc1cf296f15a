/*
 * Stateless factory for Filter.Filter10; each call constructs a new Shader10Filter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.Shader10Filter

internal object Glitch02Builder: () -> Shader10Filter {
    override fun invoke() = Shader10Filter()
}
