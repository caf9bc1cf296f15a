/*
 * A dialog that offers a premium collage background to the fragment that opened it. show() stores
 * the background in the arguments and sets the caller as the target fragment. The buy button hands
 * that background back through the PremiumListener interface, if the target implements it, and
 * then dismisses. The later button only dismisses.
 */
package com.lordevio.ui.dialog.collage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lordevio.ui.collage.widget.preview.CollageBackground
import com.lordevio.ui.dialog.BaseDialog
import photo.and.video.collage.R

class CollagePremiumDialog : BaseDialog() {

    interface PremiumListener {
        fun onPremiumSelected(background: CollageBackground)


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.collage_premium_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val background = getArguments()?.getParcelable<CollageBackground>(KEY_BACKGROUND)
        view.findViewById<TextView>(R.id.buy).setOnClickListener {

            // If the argument is missing or the target is not a listener, buying just closes the
            // dialog.
            background?.let { premiumListener?.onPremiumSelected(it) }

            dismiss()
        }

        view.findViewById<TextView>(R.id.later).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Resolved on each access from the current target fragment instead of being stored. It yields
     * null when that fragment does not implement the interface.
     */
    val premiumListener: PremiumListener?
        get() {
            val fragment = getTargetFragment()
            return if (fragment is PremiumListener) {
                fragment
            } else {
                null
            }
        }


    companion object {
        private const val KEY_BACKGROUND = "background"

        fun show(target: Fragment, collageBackground: CollageBackground) {
            val activity = target.getActivity()
            // Nothing is shown when the target fragment is not attached to an activity.
            if (activity !== null) {
                val dialog = CollagePremiumDialog()
                // The target link is what lets premiumListener find the caller again, even after
                // the dialog is recreated.
                dialog.setTargetFragment(target, 0)
                val args = Bundle()

                args.putParcelable(KEY_BACKGROUND, collageBackground)
                dialog.setArguments(args)
                dialog.show(
                    activity.getSupportFragmentManager(),
                    CollagePremiumDialog::class.java.name
                )
            }
        }
    }
}
