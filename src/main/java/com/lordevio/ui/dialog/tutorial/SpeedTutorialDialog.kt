/*
 * One-time tutorial dialog for speed effects. show() opens it only while a preference flag is
 * unset and passes the chosen Action as its ordinal in the arguments. onViewCreated turns the
 * ordinal back into an Action, shows the matching fast or slow label and wires the clicks. Any
 * click sets the flag and dismisses the dialog, so it is not shown again.
 */
package com.lordevio.ui.dialog.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.setGone
import app.util.setVisible
import com.lordevio.ui.App
import com.lordevio.ui.dialog.BaseDialog
import com.lordevio.ui.router.Action
import photo.and.video.collage.R

class SpeedTutorialDialog : BaseDialog(), View.OnClickListener {

    companion object {
        fun show(activity: AppCompatActivity, action: Action) {
            if (App.prefs().isNotShown("tutorial_speed_dialog")) {
                SpeedTutorialDialog().apply {
                    arguments = Bundle().also {
                        // The ordinal is read back through Action.values(), so reordering the enum
                        // changes which action the dialog receives.
                        it.putInt("action", action.ordinal)
                    }
                }.show(activity.supportFragmentManager, SpeedTutorialDialog::class.java.name)
            }
        }
    }

    private var action = Action.None

    /**
     * Fast hides the slow label and Slow hides the fast one. Any other action, including None,
     * leaves both visible, and the title text is set in every case.
     */
    private fun updateButtons() = when (action) {
        Action.Fast -> {
            requireView().findViewById<AppCompatTextView>(R.id.fast).setVisible()
            requireView().findViewById<AppCompatTextView>(R.id.slow).setGone()
        }
        Action.Slow -> {
            requireView().findViewById<AppCompatTextView>(R.id.fast).setGone()
            requireView().findViewById<AppCompatTextView>(R.id.slow).setVisible()
        }
        else -> {
            requireView().findViewById<AppCompatTextView>(R.id.fast).setVisible()
            requireView().findViewById<AppCompatTextView>(R.id.slow).setVisible()
        }
    }.also {
        requireView().findViewById<TextView>(R.id.title).setText(R.string.tutorial_effect_add)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments the index falls back to 0, which is the first enum constant.
        action = Action.values()[arguments?.getInt("action") ?: 0]
        updateButtons()

        requireView().findViewById<ConstraintLayout>(R.id.layout).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.fast).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.slow).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Clicks on the background and on both labels all end here, so any tap counts as having
        // seen the tutorial.
        App.prefs().setShown("tutorial_speed_dialog")
        dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.v2_tutorial_speed_fragment, container)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
