package com.lordevio.ui.dialog.privacy

import android.content.DialogInterface
import android.view.KeyEvent

internal object KeyConsumeListener : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // consume every key, including back, so the dialog cannot be dismissed
        return true
    }
}
