package com.lordevio.core.filter.preset

import com.lordevio.core.filter.BaseEffect

/*
 * The bases of the preset looks. The GL renderer is a stand-in (see BaseEffect), so they hold
 * their parameters without shaders.
 */

/**
 * Scales the red, green and blue channels by their factors.
 */
open class AnaglyphEffect(
    val redFactor: Float = 0f,
    val greenFactor: Float = 0f,
    val blueFactor: Float = 0f
) : BaseEffect()

/**
 * Turns the hue by degrees.
 */
open class HueRotationBaseFilter(val degrees: Float) : BaseEffect()

/**
 * Input levels: the black point minVal and the mid-tone shift midVal.
 */
open class LevelsBaseFilter(val minVal: Float, val midVal: Float) : BaseEffect()

/**
 * Cartoon look: edges over a colour count reduced to the quantization levels.
 */
open class ToonBaseFilter : BaseEffect() {
    private var texelWidth = 0f
    private var texelHeight = 0f

    fun getTexelWidth(): Float = texelWidth

    fun getTexelHeight(): Float = texelHeight

    fun getThreshold(): Float = 0.2f

    fun getQuantizationLevels(): Float = 10f

    override fun onSizeChanged(width: Int, height: Int) {
        texelWidth = 1f / width
        texelHeight = 1f / height
    }
}

/**
 * Outlines of the picture.
 */
class EdgeDetectFilter : BaseEffect()
