/*
 * Stateless factory for Filter.Filter6; each call constructs a new Shader6Filter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.Shader6Filter

internal object VanillaSky02Builder : () -> Shader6Filter {
    override fun invoke() = Shader6Filter()
}
