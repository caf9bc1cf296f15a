/*
 * A dialog that shows a congratulation and, when its button is tapped, dismisses itself and then
 * runs the close callback given to show. show does nothing if the target fragment has no activity.
 */
package com.lordevio.ui.subscription

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lordevio.ui.dialog.BaseDialog
import kotlinx.android.synthetic.main.subsctiprion_congrats_dialog.*
import photo.and.video.collage.R

class CongratsDialog : BaseDialog() {

    /**
     * Held only in memory, so a dialog recreated by the system has it null, and its button then
     * only dismisses.
     */
    var closeCallback: (() -> Unit)? = null

    companion object Launcher {
        fun show(target: Fragment, closeCallback: () -> Unit) {
            target.activity?.let { activity ->
                CongratsDialog().also {
                    it.closeCallback = closeCallback
                    it.setTargetFragment(target, 0)
                    it.show(activity.supportFragmentManager, CongratsDialog::class.java.name)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        button.setOnClickListener {
            dismiss()
            closeCallback?.invoke()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.subsctiprion_congrats_dialog, container)
}
