package com.lordevio.ui.store

import android.os.Bundle
import android.view.View
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.annotation.Flagged
import com.lordevio.ui.base.annotation.LayoutRes as FragmentLayout
import com.lordevio.ui.base.billing.BillingCallback
import photo.and.video.collage.R

@Flagged
@FragmentLayout(layout = R.layout.v2_fragment_store_filters)
class StorePackFragment : BasePackFragment(), BillingCallback {
    /**
     * The purchase is tracked only when tracker data was passed and it maps to a pack source.
     * Otherwise nothing is recorded. The SKU is not used.
     */
    override fun onPurchaseSuccess(sku: String) {
        getTrackerData()?.let { data ->
            Tracker.PackSource.fromBundle(data)?.also { Tracker.buyPack(it) }
        }
    }

    override fun onPurchaseCanceled() {

    }

    override fun onPurchaseError() {

    }

    override fun onSkuDetailsLoaded() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }
}
