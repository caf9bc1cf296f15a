/*
 * Shows a watermark-removal offer with a priced remove button, a later button and a close button,
 * and reports the user's choice to the fragment that opened it. The companion show sets the caller
 * as target fragment and stores a URI argument. onViewCreated then wires each button to a notify
 * step that calls the matching Listener method and dismisses. Every exit path dismisses, whether
 * or not a listener is found.
 */
package com.lordevio.ui.dialog.watermark

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.billing.BillingSkus
import com.lordevio.ui.dialog.BaseDialog

import photo.and.video.collage.R

class WatermarkBetterDialog : BaseDialog() {

    interface Listener {
        fun onRemoveWatermark()
        fun onLater()
        fun onClosed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without the URI argument, the dialog reports closed and dismisses before any button is
        // wired.
        val uri = arguments?.getParcelable<Uri>(BUNDLE_URI)
            ?: return notifyClosed()

        requireView().findViewById<View>(R.id.later).setOnClickListener {
            handleLaterClick()
        }

        requireView().findViewById<View>(R.id.close).setOnClickListener {
            handleCloseClick()
        }

        // The price part is styled in translucent white here instead of the formatter's default
        // price colour.
        requireView().findViewById<TextView>(R.id.removeForever).text =
            WatermarkPriceFormatter.formatPrice(getString(R.string.watermark_alert_button_yes), BillingSkus.watermarkSku, R.color.white_alpha_80)
        requireView().findViewById<TextView>(R.id.removeForever).setOnClickListener {
            handleRemoveClick()
        }
    }

    private fun findListener(): Listener? {
        // This is null when no target was set or the target does not implement Listener; callers
        // then skip the callback but still dismiss.
        return targetFragment as? Listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.v2_layout_watermark_better, container)
    }

    private fun notifyClosed() {
        findListener()?.onClosed()
        dismiss()
    }

    private fun notifyLater() {
        findListener()?.onLater()
        dismiss()
    }

    private fun handleCloseClick() {
        notifyClosed()
    }

    private fun handleLaterClick() {
        notifyLater()
    }

    private fun handleRemoveClick() {
        // The tap is logged before the listener runs, so it is recorded even when no listener is
        // attached.
        Tracker.watermarkEvenBetterTap(Tracker.WatermarkButton.REMOVE_WATERMARK)
        notifyRemoveClicked()
    }

    private fun notifyRemoveClicked() {
        findListener()?.onRemoveWatermark()
        dismiss()
    }

    companion object {
        private const val BUNDLE_URI = "uri"

        fun show(target: Fragment, uri: Uri) {
            // Returns silently when the target fragment is not attached to an activity, so no
            // dialog appears.
            val activity = target.activity ?: return

            val dialog = WatermarkBetterDialog().apply {
                setTargetFragment(target, 0)
                arguments = Bundle().apply {
                    putParcelable(BUNDLE_URI, uri)
                }
            }
            dialog.show(activity.supportFragmentManager, WatermarkBetterDialog::class.java.name)
        }
    }
}
