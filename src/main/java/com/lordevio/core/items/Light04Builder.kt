/*
 * Stateless factory for Filter.Filter9; each call constructs a new Shader9Filter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.Shader9Filter

internal object Light04Builder: () -> Shader9Filter {
    override fun invoke() = Shader9Filter()
}
