/*
 * Lets a screen hear about purchase results and loaded SKU details.
 */
package com.lordevio.ui.base.billing

/**
 * Provides billing callbacks
 */
interface BillingCallback {

    fun onPurchaseSuccess(sku: String)
    fun onPurchaseCanceled()
    fun onPurchaseError()
    fun onSkuDetailsLoaded()

}
