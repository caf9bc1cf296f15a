package com.lordevio.ui.dialog.warning

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lordevio.ui.dialog.BaseDialog
import photo.and.video.collage.R

class WarningDialog : BaseDialog() {

    companion object {
        /**
         * When the target is not attached to an activity, nothing is shown and the call returns
         * null.
         */
        fun show(target: Fragment) = target.activity?.let {
            WarningDialog().apply {
                // Request code 0 is never read back. The confirm listener is resolved later
                // through getTargetFragment().
                setTargetFragment(target, 0)
                show(it.supportFragmentManager, WarningDialog::class.java.name)
            }
        }
    }

    interface ConfirmListener {
        fun onConfirm()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.yes).setOnClickListener {
            // The confirm callback runs before dismiss().
            getConfirmListener()?.onConfirm()
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.no).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<ImageView>(R.id.close).setOnClickListener {
            dismiss()
        }
    }

    fun getConfirmListener(): ConfirmListener? {
        // The safe cast gives null when the result does not implement ConfirmListener, and then
        // "yes" only calls dismiss().
        return getTargetFragment() as? ConfirmListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.v2_warning_dialog_fragment, container)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
