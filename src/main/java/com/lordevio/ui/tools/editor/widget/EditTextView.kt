/*
 * An AppCompatEditText that takes the same look as the text overlay through TextView.applyStyle
 * and draws TextHighlighter's background behind its glyphs. It gives the back key to
 * onBackListener when one is set.
 */
package com.lordevio.ui.tools.editor.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText
import com.lordevio.ui.tools.editor.widget.text.Style
import com.lordevio.ui.tools.editor.widget.text.TextHighlighter

/**
 * The text dialog's input, drawn in the Style being edited. The back key, which would only hide
 * the keyboard, goes to onBackListener instead.
 */
class EditTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private val highlighter = TextHighlighter(context)

    var onBackListener: (() -> Unit)? = null

    var style: Style = Style()
        set(value) {
            field = value
            // Reapplies colour, font and alignment at once, so assigning a new Style is enough to
            // restyle the field.
            TextView.applyStyle(this, value)
        }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Acts only on the key's release. With no listener set, the default handling runs and the
        // keyboard just hides.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            val listener = onBackListener
            if (listener != null) {
                listener()
                return true
            }
        }
        return super.onKeyPreIme(keyCode, event)
    }

    override fun onDraw(canvas: Canvas) {
        // The highlight is drawn before super so it sits behind the text, and it is skipped until
        // a text layout exists.
        if (layout != null) highlighter.draw(canvas, this, style)
        super.onDraw(canvas)
    }
}
