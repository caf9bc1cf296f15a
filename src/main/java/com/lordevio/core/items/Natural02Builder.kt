/*
 * Stateless factory for Filter.Filter2; each call constructs a new Shader2Filter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.Shader2Filter

internal object Natural02Builder : () -> Shader2Filter {
    override fun invoke() = Shader2Filter()
}
