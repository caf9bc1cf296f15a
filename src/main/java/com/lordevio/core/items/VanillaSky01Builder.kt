/*
 * Stateless factory for Filter.Filter7; each call constructs a new Shader7Filter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.Shader7Filter

internal object VanillaSky01Builder : () -> Shader7Filter {
    override fun invoke() = Shader7Filter()
}
