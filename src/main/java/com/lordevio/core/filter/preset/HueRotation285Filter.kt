/*
 * Preset passing 285 as HueRotationBaseFilter's only constructor argument.
 */
package com.lordevio.core.filter.preset

class HueRotation285Filter : HueRotationBaseFilter(285f)
