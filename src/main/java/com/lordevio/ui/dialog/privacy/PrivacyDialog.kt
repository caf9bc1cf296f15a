/*
 * Shows a privacy popup that closes only through its accept button, because outside touches,
 * cancel and every key are neutralised once the view exists. The popup text carries a link to a
 * bundled HTML policy. showIfNotAccepted shows the dialog while a UI preference lacks acceptance.
 * Accepting stores that preference and notifies the target fragment.
 */
package com.lordevio.ui.dialog.privacy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.util.htmlToSpanned
import com.lordevio.ui.App
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.common.widget.UrlClickMovementMethod
import com.lordevio.ui.dialog.BaseDialog
import com.lordevio.ui.policy.DocumentsActivity
import kotlinx.android.synthetic.main.v2_layout_popup_privacy.*
import photo.and.video.collage.R

class PrivacyDialog : BaseDialog() {

    private fun setupPolicyLink() {
        val linkText = getString(R.string.privacy_policy_link)
        val linkHtml = "<a href=\"#\">$linkText</a>"
        // Every occurrence of the link string in the popup text becomes an anchor; if the text
        // lacks that string, no link appears.
        val text = getString(R.string.privacy_policy_popup_text).replace(linkText, linkHtml)

        privacyLink.text = text.htmlToSpanned()
        // The clicked url is ignored and POLICY_URL opens instead; nothing happens once the
        // fragment has no activity.
        privacyLink.movementMethod = object : UrlClickMovementMethod() {
            override fun onUrlClicked(url: String) {
                val activity = activity ?: return
                DocumentsActivity.start(activity, POLICY_URL)
            }
        }

        accept.setOnClickListener {
            Tracker.privacyPolicyAgree()

            // Dismissal and callback need an added, resumed fragment, but the preference is
            // written on every click, so acceptance is kept even then.
            if (isAdded && isResumed) {
                dismiss()
                listener?.onAccepted()
            }
            App.getUiPreferences().setShown(PREF_KEY)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog?.also {
            it.setCanceledOnTouchOutside(false)

            it.setOnCancelListener(CancelNoOpListener)
            it.setOnKeyListener(KeyConsumeListener)
        }
        setupPolicyLink()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.v2_layout_popup_privacy, container)

    /**
     * Null when no target fragment is set or it does not implement AcceptListener.
     */
    val listener
        get() = targetFragment as? AcceptListener

    interface AcceptListener {
        fun onAccepted()
    }

    companion object {
        private const val POLICY_URL = "file:///android_asset/docs/policy.html"
        private const val PREF_KEY = "privacy_policy_accepted"

        fun showIfNotAccepted(
            activity: AppCompatActivity,
            fragment: Fragment?
        ): Boolean {
            // Returns true only when it shows the dialog.
            val isAccepted = !App.getUiPreferences().isNotShown(PREF_KEY)
            if (!isAccepted) {
                PrivacyDialog().apply {
                    setTargetFragment(fragment, 0)
                    show(activity.supportFragmentManager, PrivacyDialog::class.java.name)
                }
                return true
            }
            return false
        }
    }
}
