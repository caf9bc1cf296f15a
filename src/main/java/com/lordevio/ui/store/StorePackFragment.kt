/*
 * Shows one item pack taken from the fragment arguments: its title, its items as a list of store
 * cells, its price, and a buy button that starts the purchase of the pack's in-app product.
 * Billing reports results back through the callback methods. On success, the tracker data from the
 * arguments is parsed into a pack source, and the purchase is logged.
 */
package com.lordevio.ui.store

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.core.items.PackItem
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.annotation.BackButton
import com.lordevio.ui.base.annotation.LayoutRes
import com.lordevio.ui.base.billing.BillingCallback
import com.lordevio.ui.base.state.ItemListAdapter
import com.lordevio.v3.store.widget.StoreItemView
import photo.and.video.collage.R

@BackButton
@LayoutRes(layout = R.layout.v2_fragment_store_filters)
class StorePackFragment : BasePackFragment(), BillingCallback {
    override fun onPurchaseSuccess(sku: String) {
        // Logs only when both the tracker bundle and a source parsed from it are present; the sku
        // itself is not used.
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
        // Returns before touching any view, so with no pack the layout keeps whatever it was
        // inflated with.
        val pack = getPack() ?: return
        view.findViewById<TextView>(R.id.title).text = pack.title
        view.findViewById<RecyclerView>(R.id.items).adapter = ItemsAdapter().apply { items = pack.items }
        view.findViewById<TextView>(R.id.price).text = pack.price
        // A pack with no in-app product leaves the button doing nothing when tapped.
        view.findViewById<View>(R.id.buy).setOnClickListener { pack.inApp?.let { purchaseProduct(it) } }
    }

    /** The pack's items as store cells. */
    private class ItemsAdapter : ItemListAdapter<PackItem, RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(StoreItemView(parent.context)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
            (holder.itemView as StoreItemView).run {
                bind(getItem(position))
                updateStyle(getItem(position))
            }
    }
}
