package com.lordevio.ui.speed.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import photo.and.video.collage.R
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.abs

/**
 * A row of speed values to pick for the selected speed bar. A value below 0 slows down by its
 * size (-2 plays at half speed), one above 0 speeds up by it. The values come from the
 * speedValues array of the layout.
 */
class SpeedValuesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var values: List<Float> = emptyList()
    private var valueListener: ((Float) -> Unit)? = null
    private var emptyTapListener: (() -> Unit)? = null
    private val format = NumberFormat.getInstance(Locale.ENGLISH).apply { maximumFractionDigits = 2 }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.SpeedValuesView, defStyleAttr, 0)
        try {
            val arrayId = attributes.getResourceId(R.styleable.SpeedValuesView_speedValues, 0)
            if (arrayId != 0) {
                values = resources.getStringArray(arrayId).map { it.toFloat() }
            }
        } finally {
            attributes.recycle()
        }
        values.forEach { value ->
            addView(TextView(context).apply {
                text = label(value)
                gravity = Gravity.CENTER
                setPadding(24, 16, 24, 16)
                setTextColor(ContextCompat.getColorStateList(context, R.color.speed_value_text))
                setOnClickListener {
                    setValue(value)
                    valueListener?.invoke(value)
                }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    fun setValueListener(listener: ((Float) -> Unit)?) {
        valueListener = listener
    }

    /** Called for a tap on the row that hits no value. */
    fun setEmptyTapListener(listener: () -> Unit) {
        emptyTapListener = listener
    }

    /** Marks the value closest to [value] as the chosen one. */
    fun setValue(value: Float) {
        val closest = values.indices.minByOrNull { abs(values[it] - value) } ?: return
        for (i in 0 until childCount) getChildAt(i).isSelected = i == closest
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) emptyTapListener?.invoke()
        return true
    }

    private fun label(value: Float): String =
        if (value < 0) "×1/${format.format(-value)}" else "×${format.format(value)}"
}
