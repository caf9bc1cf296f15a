/*
 * Shows the subscription choices (monthly, yearly and a forever in-app product) with their prices,
 * and terms text with links to the bundled terms and privacy pages, and starts purchases. Tracker
 * data in the arguments drives analytics: opening the screen is logged. On a successful purchase,
 * the pro purchase, pack purchases chosen by the source, and the subscription period are logged.
 * Prices are bound when the view is created and again when billing reports that sku details have
 * loaded. When a subscription is already held, new purchases pass it along as the one being
 * replaced.
 */
package com.lordevio.ui.subscription

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.util.setClickableLinks
import com.lordevio.ui.App
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.annotation.BackButton
import com.lordevio.ui.base.annotation.LayoutRes
import com.lordevio.ui.base.billing.BillingCallback
import com.lordevio.ui.base.billing.BillingSkus
import com.lordevio.ui.base.billing.InApp
import com.lordevio.ui.main.MainBaseFragment
import com.lordevio.ui.policy.DocumentsActivity
import kotlinx.android.synthetic.main.v2_fragment_subscription.*
import photo.and.video.collage.R

@BackButton
@LayoutRes(layout = R.layout.v2_fragment_subscription)
class SubscriptionFragment : MainBaseFragment(), BillingCallback {
    companion object Factory {
        private const val ARG_TRACKER_DATA = "tracker_data"

        /**
         * A null tracker is stored as null, and every tracker lookup below then skips logging.
         */
        fun newInstance(tracker: Bundle?): Fragment = SubscriptionFragment().apply {
            arguments = Bundle().also {
                it.putBundle(ARG_TRACKER_DATA, tracker)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindSubscriptionPrices()
        setupPurchaseListener()
        setupTermsText()
        // Runs on every view creation, so a recreated view logs the screen opening again.
        arguments?.getBundle(ARG_TRACKER_DATA)?.let { trackerData ->
            Tracker.ProSource.fromBundle(trackerData)?.also { Tracker.openProScreen(it) }
        }
    }

    override fun onSkuDetailsLoaded() {
        // Rebinds all three prices with the details now loaded.
        bindSubscriptionPrices()
    }

    override fun onPurchaseSuccess(sku: String) {
        // The dialog's close finishes the activity; the logging below runs right away, not after
        // the dialog closes.
        CongratsDialog.show(this) { activity?.finish() }
        arguments?.getBundle(ARG_TRACKER_DATA)?.also { trackerData ->
            Tracker.ProSource.fromBundle(trackerData)?.also { source ->
                Tracker.buyPro(source)
                val filterSource = Tracker.filterFromBundle(trackerData)
                val packId = trackerData.getString("pack")
                // Defaults to -1, which the EFFECTS branch treats as no predicted pack.
                val packPredictId = trackerData.getInt("pack_predict_id", -1)
                // For example, source EFFECTS with pack "x" and predict id 7 logs the filter
                // source if one parses, both pro-pack events for "x", and store pack 7. MAIN_PACKS
                // logs only the two pack events, and any other source logs no pack event.
                when (source) {
                    Tracker.ProSource.EFFECTS -> {
                        filterSource?.let { Tracker.buyFilterPacks(it) }
                        packId?.also {
                            Tracker.buyProPacks(it)
                            Tracker.buyProPacksMultiscreen(it)
                        }
                        if (packPredictId != -1) {
                            Tracker.purchaseStorePack(packPredictId)
                        }
                    }
                    Tracker.ProSource.MAIN_PACKS -> {
                        packId?.also {
                            Tracker.buyProPacks(it)
                            Tracker.buyProPacksMain(it)
                        }
                    }
                    else -> Unit
                }
                // Any sku other than the monthly or yearly one, such as the default pro product,
                // counts as FOREVER.
                val period = when (sku) {
                    BillingSkus.monthlySubs.selectSku() -> Tracker.SubscriptionPeriod.MONTH
                    BillingSkus.yearlySubs.selectSku() -> Tracker.SubscriptionPeriod.YEAR
                    else -> Tracker.SubscriptionPeriod.FOREVER
                }
                // Reached only when a pro source parsed, so a purchase without tracker data logs
                // no period.
                Tracker.buyLordevioPro(period)
            }
        }
    }

    override fun onPurchaseCanceled() {

    }

    override fun onPurchaseError() {

    }

    private fun setupTermsText() {
        val s1 = getString(R.string.subscription_terms_1)
        val s2 = getString(R.string.subscription_terms_2)
        val s3 = getString(R.string.subscription_terms_3)
        val s4 = getString(R.string.subscription_terms_4)
        val s5 = getString(R.string.subscription_terms_5)
        // The five parts are joined with a space when the first one contains a period, and with a
        // newline otherwise.
        val split = when {
            s1.contains(".") -> " "
            s1.endsWith(".") -> " "
            else -> "\n"
        }
        val mainText = arrayOf(s1, s2, s3, s4, s5).joinToString(split)
        val links = listOf(
                getString(R.string.terms_of_use_premium),
                getString(R.string.privacy_policy_premium)
        )
        // The links follow a blank line; the callback index follows the order of the links list,
        // so 0 is terms of use and 1 is the privacy policy.
        val subscriptionTermsString = mainText + "\n\n" + links.joinToString(" | ")
        terms.setClickableLinks(subscriptionTermsString, links) { index ->
            postAction {
                // The page opens only if the fragment still has an activity when the posted action
                // runs.
                activity?.let {
                    val file = if (index == 0) {
                        "file:///android_asset/docs/tou.html"
                    } else {
                        "file:///android_asset/docs/policy.html"
                    }
                    DocumentsActivity.start(it, file)
                }
            }
        }
    }

    private fun bindSubscriptionPrices() {
        val purchaseManager = App.purchaseManager
        // The forever price is the price of the default pro in-app product.
        subscribeGroup.setPrices(
                monthPrice = purchaseManager.getFormattedPrice(BillingSkus.monthlySubs),
                yearPrice = purchaseManager.getFormattedPrice(BillingSkus.yearlySubs),
                foreverPrice = purchaseManager.getFormattedPrice(BillingSkus.defaultPro)
        )
    }

    /**
     * Replaces the held subscription with the chosen one. The forever product is an in-app
     * purchase, which cannot replace a subscription, so it is bought outright.
     */
    private fun replaceSubscription(newInApp: InApp, oldInApp: InApp) {
        if (newInApp == BillingSkus.defaultPro) purchaseProduct(newInApp)
        else purchaseProduct(newInApp, oldInApp)
    }

    private fun setupPurchaseListener() {
        // Monthly is checked before yearly, so when both report restricted, the monthly one is
        // marked and passed as the subscription being replaced.
        subscribeGroup.also { subscribGroup ->
            // An already held subscription is passed along with a newly chosen subscription. The
            // forever product is an in-app purchase and is bought outright.
            if (App.purchaseManager.isRestricted(BillingSkus.monthlySubs)) {
                subscribGroup.checkProduct(BillingSkus.monthlySubs)
                subscribGroup.purchaseClickListener = { replaceSubscription(it, BillingSkus.monthlySubs) }
            } else if (App.purchaseManager.isRestricted(BillingSkus.yearlySubs)) {
                subscribGroup.checkProduct(BillingSkus.yearlySubs)
                subscribGroup.purchaseClickListener = { replaceSubscription(it, BillingSkus.yearlySubs) }
            } else {
                // With neither subscription held, every choice is a plain purchase.
                subscribGroup.purchaseClickListener = { purchaseProduct(it) }
            }
        }
    }
}
