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

    /**
     * Implemented by the target fragment to receive the chosen background.
     */
    interface PremiumListener {
        fun onPremiumSelected(background: CollageBackground)


    }

    override fun s1(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.collage_premium_dialog, container)
    }

    override fun O1(view: View, savedInstanceState: Bundle?) {
        super.O1(view, savedInstanceState)
        val background = o0()?.getParcelable<CollageBackground>(KEY_BACKGROUND)
        view.findViewById<TextView>(R.id.buy).setOnClickListener {

            // Without a background argument, tapping buy only dismisses the dialog.
            background?.let { premiumListener?.onPremiumSelected(it) }

            T2()
        }

        view.findViewById<TextView>(R.id.later).setOnClickListener {
            T2()
        }
    }

    /**
     * This is looked up on each access. It is null when the target fragment does not implement
     * PremiumListener.
     */
    val premiumListener: PremiumListener?
        get() {
            val fragment = N0()
            return if (fragment is PremiumListener) {
                fragment
            } else {
                null
            }
        }


    companion object {
        private const val KEY_BACKGROUND = "background"

        fun show(target: Fragment, collageBackground: CollageBackground) {
            val activity = target.j0()
            // When the target has no activity, no dialog is shown.
            if (activity !== null) {
                val resultFragment = CollagePremiumDialog()
                resultFragment.K2(target, 0)
                val args = Bundle()

                args.putParcelable(KEY_BACKGROUND, collageBackground)
                resultFragment.z2(args)
                resultFragment.c3(
                    activity.Q(),
                    CollagePremiumDialog::class.java.name
                )
            }
        }
    }
}
