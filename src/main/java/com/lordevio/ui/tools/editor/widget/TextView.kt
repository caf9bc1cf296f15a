/*
 * An AppCompatTextView that shows a TextProperty's text. Its companion applyStyle turns a Style
 * into colour, typeface, alignment and gravity, and EditTextView shares it so the editing field
 * matches the overlay. TextHighlighter paints the per-line background in onDraw, and placement is
 * read and written through the Propertable helpers.
 */
package com.lordevio.ui.tools.editor.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.lordevio.ui.edit.player.property.MoveProperty
import com.lordevio.ui.edit.player.property.TextProperty
import com.lordevio.ui.tools.editor.widget.text.Style
import com.lordevio.ui.tools.editor.widget.text.TextHighlighter

/**
 * Text overlay of the editor: shows a TextProperty's text in its Style (font, colour, alignment,
 * filled background behind each line).
 */
class TextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr), Propertable {

    private val highlighter = TextHighlighter(context)

    var property: TextProperty? = null
        set(value) {
            field = value
            if (value != null) {
                text = value.text
                applyStyle(this, value.style)
                // Posted so the parent has been measured before the fractional translation is
                // converted to pixels.
                post { applyMove(value) }
            }
        }

    override fun onDraw(canvas: Canvas) {
        // The highlight is drawn first, under the text, and only while a property is set.
        property?.let { highlighter.draw(canvas, this, it.style) }
        super.onDraw(canvas)
    }

    override fun propertyId(): String? = property?.id

    override fun currentProperty(): MoveProperty<*>? = property?.also { readMove(it) }

    override fun setProperty(property: MoveProperty<*>) {
        if (property is TextProperty) this.property = property
    }

    companion object {
        /** Gives a text view the look of a Style; EditTextView uses the same look. */
        fun applyStyle(view: android.widget.TextView, style: Style) {
            // The text colour comes from style.getContrastColor() and is not taken directly from
            // the style.
            view.setTextColor(style.getContrastColor())
            view.typeface = try {
                ResourcesCompat.getFont(view.context, style.font)
            } catch (e: Exception) {
                null
            }
            view.textAlignment = style.alignment
            // Start and end alignment keep the text vertically centred against that edge. Any
            // other value, such as TEXT_ALIGNMENT_CENTER, centres it both ways.
            view.gravity = when (style.alignment) {
                TEXT_ALIGNMENT_TEXT_END -> Gravity.END or Gravity.CENTER_VERTICAL
                TEXT_ALIGNMENT_TEXT_START -> Gravity.START or Gravity.CENTER_VERTICAL
                else -> Gravity.CENTER
            }
            // Forces a redraw so the highlighter repaints with the new style.
            view.invalidate()
        }
    }
}
