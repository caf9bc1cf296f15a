package testing

import android.app.Activity
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.lordevio.ui.base.BaseActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * The device's purchase sheet as a test sees it: the store knows every product the app asks about
 * and each purchase the app starts is recorded by its sku; the answer stays the stand-in's (unpaid).
 * Use with `@Config(shadows = [StoreSheet::class], instrumentedPackages = ["com.android.billingclient"])`.
 */
@Implements(BillingClient::class)
class StoreSheet {

    @RealObject
    private lateinit var client: BillingClient

    @Implementation
    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) =
        listener.onSkuDetailsResponse(BillingResult(BillingClient.BillingResponseCode.OK, ""),
            params.skusList.map { SkuDetails(it, params.skuType, "2,99 €", 2_990_000) })

    @Implementation
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        started += params.skuDetails?.sku
        return reflector(Store::class.java, client).launchBillingFlow(activity, params)
    }

    @ForType(BillingClient::class)
    private interface Store {
        @Direct
        fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult
    }

    companion object {
        /** The skus of the purchases started, in order. */
        val started = mutableListOf<String?>()

        /** The store's answer to a purchase, given by test code only: the stand-in itself always answers unpaid. */
        fun answerPaid(activity: BaseActivity, sku: String) {
            val client = activity.purchaseClient.javaClass.getDeclaredField("billingClient")
                .apply { isAccessible = true }.get(activity.purchaseClient) as BillingClient
            val listener = BillingClient::class.java.getDeclaredField("listener")
                .apply { isAccessible = true }.get(client) as PurchasesUpdatedListener
            listener.onPurchasesUpdated(BillingResult(BillingClient.BillingResponseCode.OK, ""),
                mutableListOf(Purchase(sku, "token", Purchase.PurchaseState.PURCHASED, true)))
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
