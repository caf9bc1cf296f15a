/*
 * Stateless factory for Filter.Filter4; each call constructs a new Shader4Filter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.Shader4Filter

internal object Filter4Builder: () -> Shader4Filter {
    override fun invoke() = Shader4Filter()
}
