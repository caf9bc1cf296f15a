package com.lordevio.ui.tools.editor

import android.view.View

/** Told when the user has finished moving, scaling or rotating an overlay view. */
interface ViewChangeListener {
    fun onChangeRequested(view: View)
}
