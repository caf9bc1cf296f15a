/*
 * Span that replaces the paint's typeface with the given one both when text is measured and when
 * it is drawn, so metrics and rendering match.
 */
package com.lordevio.ui.common.widget

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class TypefaceSpan(
    private val typeface: Typeface
) : MetricAffectingSpan() {

    private fun Paint.applyTypeface(typeface: Typeface) {
        setTypeface(typeface)
    }

    override fun updateDrawState(ds: TextPaint) {
        with(ds) {
            applyTypeface(this@TypefaceSpan.typeface)
        }
    }

    override fun updateMeasureState(paint: TextPaint) {
        paint.applyTypeface(typeface)
    }
}
