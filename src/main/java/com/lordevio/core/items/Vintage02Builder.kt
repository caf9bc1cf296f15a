/*
 * Stateless factory for Filter.Filter8; each call constructs a new Shader8Filter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.Shader8Filter

internal object Vintage02Builder : () -> Shader8Filter {
    override fun invoke() = Shader8Filter()
}
