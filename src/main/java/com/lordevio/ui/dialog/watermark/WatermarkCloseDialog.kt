/*
 * Shows the watermark close prompt with a priced remove-watermark button, a buy-pro button and a
 * close button. Each button notifies the target fragment's Listener and then dismisses. Remove and
 * buy-pro taps are logged to Tracker before the listener is called; close is not logged. No
 * argument is read, so setup always runs in full.
 */
package com.lordevio.ui.dialog.watermark

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.billing.BillingSkus
import com.lordevio.ui.dialog.BaseDialog
import com.lordevio.ui.store.widget.ButtonProView

import photo.and.video.collage.R

class WatermarkCloseDialog : BaseDialog() {

    interface Listener {
        fun onRemoveWatermark()
        fun onClosed()
        fun onBuyPro()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The price part uses the formatter's default colour; with a blank price label, the button
        // shows only the plain text.
        requireView().findViewById<TextView>(R.id.removeWatermark).text =
            WatermarkPriceFormatter.formatPrice(getString(R.string.button_watermark), BillingSkus.watermarkSku)
        requireView().findViewById<TextView>(R.id.removeWatermark).setOnClickListener {
            handleRemoveClick()
        }

        requireView().findViewById<View>(R.id.close).setOnClickListener {
            handleCloseClick()
        }

        requireView().findViewById<ButtonProView>(R.id.pro).setOnClickListener {
            handleBuyProClick()
        }
    }

    private fun findListener(): Listener? {
        // This is null when no target fragment is set or it does not implement Listener; the
        // callback is then skipped while dismiss still runs.
        return targetFragment as? Listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.v2_layout_watermark_close, container)
    }

    private fun notifyClosed() {
        findListener()?.onClosed()
        dismiss()
    }

    private fun notifyBuyPro() {
        Tracker.watermarkCloseTap(Tracker.WatermarkButton.BUY_PRO)
        findListener()?.onBuyPro()
        dismiss()
    }

    private fun handleCloseClick() {
        notifyClosed()
    }

    private fun handleBuyProClick() {
        notifyBuyPro()
    }

    private fun handleRemoveClick() {
        notifyRemoveClicked()
    }

    private fun notifyRemoveClicked() {
        Tracker.watermarkCloseTap(Tracker.WatermarkButton.REMOVE_WATERMARK)
        findListener()?.onRemoveWatermark()
        dismiss()
    }

    companion object {
        fun show(target: Fragment) {
            val dialog = WatermarkCloseDialog().apply {
                setTargetFragment(target, 0)
            }

            // Requires the target fragment to be attached to an activity: the !! throws otherwise,
            // unlike the check in WatermarkBetterDialog.show.
            dialog.show(target.activity!!.supportFragmentManager, WatermarkCloseDialog::class.java.name)
        }
    }
}
