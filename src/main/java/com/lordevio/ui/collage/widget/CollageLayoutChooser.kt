/*
 * Horizontal strip that lists collage grids and reports the one the user picks.
 */
package com.lordevio.ui.collage.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.collage.adapter.GridAdapter
import com.lordevio.ui.collage.provider.Grid

class CollageLayoutChooser @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Reading this before showLayouts throws UninitializedPropertyAccessException.
     */
    lateinit var layouts: List<Grid>

    /**
     * The adapter callback reads layoutListener at click time, so the listener may be assigned
     * before or after this call.
     */
    fun showLayouts(layouts: List<Grid>) {
        this.layouts = layouts
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = GridAdapter(layouts) { layoutListener?.invoke(it) }
    }

    var layoutListener: ((Grid) -> Unit)? = null
}
