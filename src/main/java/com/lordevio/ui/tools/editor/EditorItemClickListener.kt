package com.lordevio.ui.tools.editor

import android.view.View

/** Told of a tap on an overlay view (text opens its editor, a sticker flips). */
interface EditorItemClickListener {
    fun onItemClick(view: View)
}
