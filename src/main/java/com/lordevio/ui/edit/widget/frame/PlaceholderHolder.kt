/*
 * Holds an empty view of a fixed size; Factory.create builds it as a plain View of w by h, with no
 * content and no binding.
 */
package com.lordevio.ui.edit.widget.frame

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PlaceholderHolder(
        private val root: View
) : RecyclerView.ViewHolder(root) {

    companion object Factory {
        fun create(context: Context, w: Int, h: Int): View = View(context).apply {
            layoutParams = RecyclerView.LayoutParams(w, h)
        }
    }
}
