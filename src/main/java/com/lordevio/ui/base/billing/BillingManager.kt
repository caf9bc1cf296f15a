/*
 * Wraps a Play Billing client for the app's purchases. connect builds the client, installs the
 * purchase listener and, once setup returns OK, loads SKU details and pushes already-owned
 * purchases into the PurchaseManager. Each purchase update goes to MyTracker first. A successful
 * first purchase is then acknowledged if needed and passed to handlePurchase, which records it and
 * tells the callback. skuDetailsMap is filled by loadSkuDetails and read by launchBillingFlow, and
 * billingClient is lateinit, so connect must run before any other method.
 */
package com.lordevio.ui.base.billing

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import app.log.CrashLogger
import com.lordevio.ui.App
import com.my.tracker.MyTracker

class BillingManager(private val purchaseRepository: PurchaseManager) {

    private lateinit var billingClient: BillingClient
    /**
     * Shared by both detail queries and keyed by SKU string. The whole map, in-app and
     * subscription entries together, is handed to the repository after each query.
     */
    private val skuDetailsMap = HashMap<String, SkuDetails>()
    /**
     * handlePurchase and loadSkuDetails read the callback through this field, while the client's
     * listener uses the connect parameter it captured.
     */
    private var listener: BillingCallback? = null

    private object SubsHistoryListener : PurchaseHistoryResponseListener {
        override fun onPurchaseHistoryResponse(result: BillingResult, list: MutableList<PurchaseHistoryRecord>?) {
        }
    }

    private object InAppHistoryListener : PurchaseHistoryResponseListener {
        override fun onPurchaseHistoryResponse(result: BillingResult, list: MutableList<PurchaseHistoryRecord>?) {
        }
    }

    /**
     * The purchase is recorded through handlePurchase only after the acknowledgement returns OK.
     * Any other code is just logged, and the callback hears nothing.
     */
    private fun acknowledgePurchase(purchase: Purchase) {
        val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
        billingClient.acknowledgePurchase(params) { result ->
            if (result.responseCode != BillingResponseCode.OK) {
                CrashLogger.logMessage("acknowledgeNonConsumablePurchasesAsync() ${result.responseCode}")
            } else {
                handlePurchase(purchase)
            }
        }
    }

    /**
     * Whether pro is switched on depends on the repository's hasAccess after this SKU is stored,
     * not on the SKU itself.
     */
    private fun handlePurchase(purchase: Purchase) {
        purchaseRepository.setPurchased(purchase.sku)
        App.analytics().trackPurchase(purchase.sku)
        if (purchaseRepository.hasAccess()) {
            App.proManager().initPro(true)
        }
        listener?.onPurchaseSuccess(purchase.sku)
    }

    private fun completedPurchases(purchases: List<Purchase>): List<Purchase> =
            purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }

    /**
     * Reads purchases synchronously. When there is no list, a history query is also started and
     * null is returned, so connect leaves the repository unchanged.
     */
    private fun queryInAppPurchases(): List<Purchase>? {
        val purchaseResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        if (purchaseResult.purchasesList == null) {
            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, InAppHistoryListener)
        }
        return purchaseResult.purchasesList
    }

    private fun querySubsPurchases(): List<Purchase>? {
        val purchaseResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
        if (purchaseResult.purchasesList == null) {
            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, SubsHistoryListener)
        }
        return purchaseResult.purchasesList
    }

    /**
     * The two queries run asynchronously and may finish in either order. Each notifies
     * onSkuDetailsLoaded whether or not it succeeded, so the callback fires twice per load.
     */
    private fun loadSkuDetails() {

        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(BillingSkus.inAppSkus)
                .setType(BillingClient.SkuType.INAPP)
        billingClient.querySkuDetailsAsync(params.build()) { result, skus ->
            if (result != null && result.responseCode == BillingResponseCode.OK) {
                // An empty or failed result leaves the map as it is.
                skus.forEach { skuDetailsMap[it.sku] = it }
                purchaseRepository.cacheSkuDetails(skuDetailsMap)
            }
            listener?.onSkuDetailsLoaded()
        }

        params.setSkusList(BillingSkus.subsSkus)
                .setType(BillingClient.SkuType.SUBS)
        billingClient.querySkuDetailsAsync(params.build()) { result, skus ->
            if (result != null && result.responseCode == BillingResponseCode.OK) {
                skus.forEach { skuDetailsMap[it.sku] = it }
                purchaseRepository.cacheSkuDetails(skuDetailsMap)
            }
            listener?.onSkuDetailsLoaded()
        }
    }

    fun connect(context: Context, callback: BillingCallback?) {
        listener = callback
        billingClient = BillingClient.newBuilder(context)
                .setListener { result, purchases ->
                    MyTracker.onPurchasesUpdated(result.responseCode, purchases)
                    // Only purchases[0] is handled. For example, OK with an empty list counts as
                    // an error, and a first purchase that is not PURCHASED returns with no
                    // callback.
                    when (result.responseCode) {
                        BillingResponseCode.OK -> {
                            if (purchases.isNullOrEmpty()) {
                                callback?.onPurchaseError()
                                return@setListener
                            }
                            if (purchases[0].purchaseState != Purchase.PurchaseState.PURCHASED) {
                                return@setListener
                            }
                            if (!purchases[0].isAcknowledged) {
                                acknowledgePurchase(purchases[0])
                            } else {
                                handlePurchase(purchases[0])
                            }
                        }
                        BillingResponseCode.USER_CANCELED -> callback?.onPurchaseCanceled()
                        else -> callback?.onPurchaseError()
                    }
                }
                .enablePendingPurchases()
                .build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
            }

            // If setup fails, skuDetailsMap stays empty and no owned purchases reach the
            // repository.
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    loadSkuDetails()
                    queryInAppPurchases()?.let { purchaseRepository.updatePurchases(completedPurchases(it)) }
                    querySubsPurchases()?.let { purchaseRepository.updatePurchases(completedPurchases(it)) }
                }
            }
        })
    }

    /**
     * A non-null lastSub is passed as the old SKU of the flow, and each InApp picks its concrete
     * SKU through selectSku.
     */
    fun launchPurchase(activity: Activity, inApp: InApp, lastSub: InApp?) {
        launchBillingFlow(activity, inApp.selectSku(), lastSub?.selectSku())
    }

    /**
     * sku must be one whose details loadSkuDetails has already stored in skuDetailsMap.
     */
    fun launchBillingFlow(activity: Activity, sku: String, oldSku: String?) {
        val params = if (oldSku != null) {
            BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetailsMap[sku])
                .setOldSku(oldSku)
                .build()
        } else {
            BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetailsMap[sku])
                .build()
        }
        billingClient.launchBillingFlow(activity, params)
    }
}
