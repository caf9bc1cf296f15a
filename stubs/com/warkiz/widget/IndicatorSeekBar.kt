// Stand-in for the IndicatorSeekBar widget (com.github.warkiz.widget:indicatorseekbar, not served
// by any registry): a 0..100 seek bar whose indicator bubble (a caller-given content view whose
// TextView shows the progress) floats above the thumb while the user drags.
package com.warkiz.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import kotlin.math.roundToInt

/**
 * Unlike the library's IndicatorSeekBar, which extends a plain View and draws its own track, this
 * stub extends AppCompatSeekBar, so the platform SeekBar members (integer max and progress,
 * setOnSeekBarChangeListener) can also be reached on it.
 */
class IndicatorSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.seekBarStyle
) : AppCompatSeekBar(context, attrs, defStyleAttr) {

    val indicator = Indicator()

    private var seekChangeListener: OnSeekChangeListener? = null
    private var progressValue = 0f

    init {
        // The range is fixed here at 0..100, held in tenths, while the library's bar takes its min
        // and max from XML attributes or setMin and setMax.
        max = PRECISION * 100
        super.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, value: Int, fromUser: Boolean) {
                progressValue = value.toFloat() / PRECISION
                indicator.update(this@IndicatorSeekBar)
                seekChangeListener?.onSeeking(SeekParams(this@IndicatorSeekBar, fromUser,
                        progressValue.roundToInt(), progressValue))
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                indicator.show(this@IndicatorSeekBar)
                seekChangeListener?.onStartTrackingTouch(this@IndicatorSeekBar)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                indicator.hide()
                seekChangeListener?.onStopTrackingTouch(this@IndicatorSeekBar)
            }
        })
    }

    fun setOnSeekChangeListener(listener: OnSeekChangeListener?) {
        seekChangeListener = listener
    }

    /** Progress in 0..100. */
    fun setProgress(progress: Float) {
        progressValue = progress.coerceIn(0f, 100f)
        super.setProgress((progressValue * PRECISION).roundToInt())
    }

    fun getProgressFloat(): Float = progressValue

    override fun onDetachedFromWindow() {
        indicator.hide()
        super.onDetachedFromWindow()
    }

    class Indicator internal constructor() {
        private var contentView: View? = null
        private var textView: TextView? = null
        private var popup: PopupWindow? = null

        fun setContentView(view: View, progressText: TextView) {
            hide()
            contentView = view
            textView = progressText
            popup = null
        }

        fun getContentView(): View? = contentView

        internal fun show(bar: IndicatorSeekBar) {
            val view = contentView ?: return
            val window = popup ?: PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false).also { popup = it }
            update(bar)
            if (!window.isShowing && bar.windowToken != null) {
                window.showAsDropDown(bar, thumbX(bar, view), -(bar.height + measuredHeight(view)))
            }
        }

        internal fun update(bar: IndicatorSeekBar) {
            textView?.text = bar.progressValue.roundToInt().toString()
            val view = contentView ?: return
            val window = popup ?: return
            if (window.isShowing) {
                window.update(bar, thumbX(bar, view), -(bar.height + measuredHeight(view)), -1, -1)
            }
        }

        internal fun hide() {
            popup?.takeIf { it.isShowing }?.dismiss()
        }

        private fun measuredHeight(view: View): Int {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            return view.measuredHeight
        }

        private fun thumbX(bar: IndicatorSeekBar, view: View): Int {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            val track = bar.width - bar.paddingLeft - bar.paddingRight
            return bar.paddingLeft + (track * bar.progressValue / 100f).roundToInt() - view.measuredWidth / 2
        }
    }

    private companion object {
        const val PRECISION = 10
    }
}
