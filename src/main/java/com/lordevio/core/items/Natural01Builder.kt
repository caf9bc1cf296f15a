/*
 * Stateless factory for Filter.Filter1; each call constructs a new Shader1Filter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.Shader1Filter

internal object Natural01Builder : () -> Shader1Filter {
    override fun invoke() = Shader1Filter()
}
