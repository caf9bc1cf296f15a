/*
 * Dialog cancel listener whose callback does nothing when cancellation happens.
 */
package com.lordevio.ui.dialog.privacy

import android.content.DialogInterface

internal object CancelNoOpListener : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        // no-op
    }
}
