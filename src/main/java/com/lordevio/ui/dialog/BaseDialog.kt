/*
 * A base for dialog fragments that open full screen without a title bar and report each dialog
 * creation to Tracker. The style is set in onCreate, the title feature in onCreateDialog, and the
 * window size in onStart.
 */
package com.lordevio.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AppCompatDialogFragment
import com.lordevio.ui.base.analytics.Tracker
import photo.and.video.collage.R

open class BaseDialog : AppCompatDialogFragment() {

    override fun onStart() {
        super.onStart()
        // Done in onStart because the dialog window exists and is being shown by then. Sizing it
        // earlier would be overridden by the default wrap layout.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title feature must be requested before content is added to the window. The !! throws
        // if the dialog has no window.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        // This runs on every dialog creation, including recreation after a configuration change.
        Tracker.openScreen(this)
        return dialog

    }
}
