/*
 * Wraps a Kotlin lambda as a View.OnClickListener, passing the clicked view on.
 */
package com.lordevio.ui.stopmo

import android.view.View

class ActionClickListener(private val action: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        action(v)
    }
}
