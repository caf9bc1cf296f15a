package com.lordevio.core.filter.watermark

import com.lordevio.core.filter.BaseEffect

/**
 * The app's watermark over the video; FilterComposer burns it into the exported file.
 */
class WatermarkFilter : BaseEffect()
