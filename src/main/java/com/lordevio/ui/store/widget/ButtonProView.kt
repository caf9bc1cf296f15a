/*
 * A text view that runs every text it is given through applyFont, with the pro label string and
 * the Roboto Black font, before storing it; null text passes through as null.
 */
package com.lordevio.ui.store.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.util.applyFont
import photo.and.video.collage.R

class ButtonProView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {

    override fun setText(text: CharSequence?, type: BufferType?) {
        val proText = resources.getString(R.string.button_span_pro)
        super.setText(text?.applyFont(proText, R.font.roboto_black), type)
    }
}
