/*
 * Levels preset passing minVal -0.5 and midVal 0 to LevelsBaseFilter.
 */
package com.lordevio.core.filter.preset

class LevelsLowFilter : LevelsBaseFilter(
    minVal = -0.5f,
    midVal = 0f
)
