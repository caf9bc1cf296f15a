/*
 * Stateless factory for Filter.Filter13; each call constructs a new Shader13Filter.
 */
package com.lordevio.core.items

import com.lordevio.core.filter.preset.Shader13Filter

internal object Light02Builder: () -> Shader13Filter {
    override fun invoke() = Shader13Filter()
}
