/*
 * A RecyclerView adapter that builds one fixed-width "Aa" label per Font value and sets that
 * font's typeface on it at bind time. Fonts for which isAvailable() is false are shown at 0.4
 * alpha, but a tap reports every font to the listener in the same way.
 */
package com.lordevio.ui.tools.editor.widget

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.core.items.Font
import com.lordevio.ui.base.util.dpToPxInt

/**
 * Every font as an "Aa" sample in that font; fonts not yet bought are dimmed. A tap reports the
 * font, locked or not (the dialog sends locked ones to the store).
 */
class FontAdapter(private val listener: (Font) -> Unit) : RecyclerView.Adapter<FontAdapter.FontHolder>() {

    /**
     * All Font values in declaration order, which is also the on-screen order.
     */
    private val fonts = Font.values().toList()

    override fun getItemCount(): Int = fonts.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FontHolder {
        val view = android.widget.TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(56.dpToPxInt(), ViewGroup.LayoutParams.MATCH_PARENT)
            gravity = Gravity.CENTER
            textSize = 20f
            setTextColor(Color.WHITE)
            text = SAMPLE
        }
        return FontHolder(view)
    }

    override fun onBindViewHolder(holder: FontHolder, position: Int) {
        val font = fonts[position]
        val view = holder.itemView as android.widget.TextView
        // If a font cannot be loaded, the typeface is set to null and the sample falls back to the
        // default face.
        view.typeface = try {
            ResourcesCompat.getFont(view.context, font.font)
        } catch (e: Exception) {
            null
        }
        view.alpha = if (font.isAvailable()) 1f else 0.4f
        // Set on every bind, so a recycled holder always reports the font it currently shows.
        view.setOnClickListener { listener(font) }
    }

    class FontHolder(itemView: android.widget.TextView) : RecyclerView.ViewHolder(itemView)

    private companion object {
        const val SAMPLE = "Aa"
    }
}
