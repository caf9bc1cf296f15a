package com.lordevio.core.filter.composed

import com.lordevio.core.filter.BaseEffect

/**
 * An effect whose output equals its input, so an export through it is a plain copy.
 */
open class ComposedEffect : BaseEffect()
