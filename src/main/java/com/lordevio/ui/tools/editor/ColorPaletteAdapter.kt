/*
 * Shows a row of palette colours taken from Style.colors and tracks which one is selected. Binding
 * enlarges the selected swatch to 1.4x and stores the row position in the item view's tag. A click
 * reads that tag back, passes the colour to the registered listener and then redraws only the
 * previously selected row and the new one.
 */
package com.lordevio.ui.tools.editor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.base.state.ItemListAdapter
import com.lordevio.ui.tools.editor.widget.text.ColorWrapper
import com.lordevio.ui.tools.editor.widget.text.Style
import photo.and.video.collage.R

class ColorPaletteAdapter(private val context: Context) : ItemListAdapter<ColorWrapper, ColorPaletteAdapter.ColorViewHolder>(), View.OnClickListener {

    init {
        // This runs before the inflater initializer below, so the item list exists as soon as the
        // adapter is built.
        items = Style.colors.map { ColorWrapper(it) }
    }

    private val inflater = LayoutInflater.from(context)
    private var colorSelectedListener: ((ColorWrapper) -> Unit)? = null
    var selectedIndex = 0
        private set

    /**
     * The last matching entry wins, and an unknown colour leaves the selection unchanged. Rows
     * that are already bound are not redrawn here.
     */
    fun selectColor(@ColorInt color: Int) {
        items?.forEachIndexed { index, colorWrapper ->
            if (colorWrapper.color == color) selectedIndex = index
        }
    }

    fun setOnColorSelectedListener(listener: ((ColorWrapper) -> Unit)?) {
        colorSelectedListener = listener
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        holder.bind(getItem(position), position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {

        val itemView = inflater.inflate(R.layout.layout_editor_color, parent, false)

        return ColorViewHolder(itemView)

    }

    inner class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(colorWrapper: ColorWrapper, position: Int) {
            // onClick reads this tag as the index, so it must always be set to the adapter
            // position.
            itemView.tag = position

            itemView.findViewById<ImageView>(R.id.color).setImageDrawable(colorWrapper.drawable)
            if (selectedIndex == position) {
                itemView.scaleX = 1.4f
                itemView.scaleY = 1.4f
            } else {
                itemView.scaleX = 1f
                itemView.scaleY = 1f
            }
            itemView.setOnClickListener(this@ColorPaletteAdapter)
        }
    }

    override fun onClick(v: View?) {
        // The tag is the Int position written in bind.
        val index = v?.tag as Int

        // The listener fires even when the clicked colour is already selected. Only the selection
        // update below is skipped in that case.
        colorSelectedListener?.invoke(getItem(index))

        val oldIndex = selectedIndex
        if (oldIndex != index && index != -1) {
            selectedIndex = index
            // Both rows are refreshed so that the old one shrinks back to 1x and the new one grows
            // to 1.4x.
            notifyItemChanged(oldIndex)
            notifyItemChanged(selectedIndex)
        }

    }
}
