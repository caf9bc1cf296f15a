/*
 * Preset handing EdgeDetectFilter and ToonFilter, in that order, to FilterChain.
 */
package com.lordevio.core.filter.preset

import com.lordevio.core.filter.FilterChain

class SketchFilter : FilterChain(EdgeDetectFilter(), ToonFilter())
