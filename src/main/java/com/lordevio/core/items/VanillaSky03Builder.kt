/*
 * Stateless factory for Filter.Filter5; each call constructs a new Shader5Filter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.Shader5Filter

internal object VanillaSky03Builder : () -> Shader5Filter {
    override fun invoke() = Shader5Filter()
}
