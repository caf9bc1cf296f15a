package com.lordevio.ui.tools.editor

import android.view.View

/** Asked to remove an overlay view, e.g. one dropped on the delete button. */
interface ViewRemoveListener {
    fun onRemoveRequested(view: View)
}
