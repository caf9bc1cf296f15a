/*
 * Stateless factory for Filter.Filter12; each call constructs a new Shader12Filter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.Shader12Filter

internal object Light01Builder: () -> Shader12Filter {
    override fun invoke() = Shader12Filter()
}
