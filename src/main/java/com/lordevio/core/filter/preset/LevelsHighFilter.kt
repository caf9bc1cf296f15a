/*
 * Levels preset passing minVal 0.0 and midVal 0.5 to LevelsBaseFilter.
 */
package com.lordevio.core.filter.preset

class LevelsHighFilter : LevelsBaseFilter(
    minVal = 0.0f,
    midVal = 0.5f
)
