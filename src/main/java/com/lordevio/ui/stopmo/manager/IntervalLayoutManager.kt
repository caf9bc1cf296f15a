/*
 * Reports the picked interval in milliseconds: when the picker settles on an item, that
 * IntervalView's time goes to listener.
 */
package com.lordevio.ui.stopmo.manager

import android.view.View
import com.lordevio.ui.stopmo.widget.IntervalView

class IntervalLayoutManager : PickerLayoutManager(), PickerLayoutManager.SelectionListener {

    var listener: ((Long) -> Unit)? = null

    init {
        selectionListener = this
    }

    override fun onItemSelected(view: View) {
        listener?.invoke((view as IntervalView).time)
    }
}
