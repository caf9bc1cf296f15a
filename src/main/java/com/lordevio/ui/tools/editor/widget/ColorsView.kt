/*
 * A horizontal RecyclerView of colour swatches backed by ColorPaletteAdapter. A tapped swatch's
 * colour is passed on to the listener field, while selectColor moves the highlight from code
 * without reporting anything.
 */
package com.lordevio.ui.tools.editor.widget

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.tools.editor.ColorPaletteAdapter

/**
 * The text colour palette: a row of swatches; a tap reports the colour to listener.
 */
class ColorsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private val paletteAdapter = ColorPaletteAdapter(context)

    var listener: ((Int) -> Unit)? = null

    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        adapter = paletteAdapter
        // The listener is read when a tap happens, so it can be set or replaced after
        // construction.
        paletteAdapter.setOnColorSelectedListener { listener?.invoke(it.color) }
    }

    fun selectColor(@ColorInt color: Int) {
        paletteAdapter.selectColor(color)
        // Rebinds every swatch so that the old and new selections both redraw.
        paletteAdapter.notifyDataSetChanged()
    }
}
