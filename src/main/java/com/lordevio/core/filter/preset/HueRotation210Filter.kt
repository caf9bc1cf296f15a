/*
 * Preset passing 210 as HueRotationBaseFilter's only constructor argument.
 */
package com.lordevio.core.filter.preset

class HueRotation210Filter : HueRotationBaseFilter(210f)
