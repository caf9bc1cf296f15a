/*
 * Preset passing 150 as HueRotationBaseFilter's only constructor argument.
 */
package com.lordevio.core.filter.preset

class HueRotation150Filter : HueRotationBaseFilter(150f)
