/*
 * Wraps a Kotlin lambda as a CompoundButton.OnCheckedChangeListener, forwarding the button and its
 * new checked state.
 */
package com.lordevio.ui.stopmo

import android.widget.CompoundButton

class CheckedChangeListener(private val action: (CompoundButton, Boolean) -> Unit) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        action(buttonView, isChecked)
    }
}
