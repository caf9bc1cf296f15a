/*
 * Preset passing 110 as HueRotationBaseFilter's only constructor argument.
 */
package com.lordevio.core.filter.preset

class HueRotation110Filter : HueRotationBaseFilter(110f)
