/*
 * Stateless factory for Filter.Filter3; each call constructs a new Shader3Filter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.Shader3Filter

internal object Natural03Builder: () -> Shader3Filter {
    override fun invoke() = Shader3Filter()
}
