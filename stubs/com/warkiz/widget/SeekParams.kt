// Stand-in for IndicatorSeekBar's seek event (com.github.warkiz.widget:indicatorseekbar, not served).
package com.warkiz.widget

class SeekParams(
    @JvmField val seekBar: IndicatorSeekBar,
    @JvmField val fromUser: Boolean,
    @JvmField val progress: Int,
    @JvmField val progressFloat: Float
)
