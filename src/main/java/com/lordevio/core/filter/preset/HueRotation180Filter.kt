/*
 * Preset passing 180 as HueRotationBaseFilter's only constructor argument.
 */
package com.lordevio.core.filter.preset

class HueRotation180Filter : HueRotationBaseFilter(180f)
