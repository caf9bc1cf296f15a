/*
 * Stateless factory for Filter.Filter14; each call constructs a new Shader14Filter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.Shader14Filter

internal object Light03Builder: () -> Shader14Filter {
    override fun invoke() = Shader14Filter()
}
