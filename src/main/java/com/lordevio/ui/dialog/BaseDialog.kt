package com.lordevio.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AppCompatDialogFragment
import com.lordevio.ui.base.analytics.Tracker
import photo.and.video.collage.R

open class BaseDialog : AppCompatDialogFragment() {

    override fun M1() {
        super.M1()
        val dialog = V2()
        val window = dialog?.window
        // When the window is null, the size is left unchanged.
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun o1(savedInstanceState: Bundle?) {
        super.o1(savedInstanceState)
        a3(STYLE_NO_TITLE, R.style.DialogTheme)
    }

    override fun X2(savedInstanceState: Bundle?): Dialog {
        val dialog = super.X2(savedInstanceState)
        // This throws if the dialog has no window. Android requires requestFeature before any
        // content is added.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        Tracker.openScreen(this)
        return dialog

    }
}
