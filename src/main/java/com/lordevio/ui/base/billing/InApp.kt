/*
 * Holds an ordered group of alternative SKUs for one product and picks the one to sell, falling
 * back to the first SKU. Parceling writes the SKUs as a string list and rebuilds a new InApp from
 * that list.
 */
package com.lordevio.ui.base.billing

import android.os.Parcel
import android.os.Parcelable
import app.log.CrashLogger
import com.lordevio.ui.App

class InApp(vararg val skus: String) : Parcelable {

    /**
     * A restored InApp is a new instance. selectSku matches the BillingSkus groups by identity,
     * since equals is not overridden, so a restored pro group falls back to skus[0].
     */
    constructor(source: Parcel) : this(*source.createStringArrayList()!!.toTypedArray())

    /**
     * For the pro sets, prefers the SKU named by the predicted pro prices when it belongs to this in-app.
     */
    fun selectSku(): String {
        when (this) {
            BillingSkus.defaultPro, BillingSkus.monthlySubs, BillingSkus.yearlySubs -> App.getPricesRepository().pricesPro?.let {
                val sku = when (this) {
                    BillingSkus.defaultPro -> it.forever
                    BillingSkus.monthlySubs -> it.month
                    BillingSkus.yearlySubs -> it.year
                    else -> null
                }
                if (sku != null && skus.contains(sku)) {
                    CrashLogger.logObject("sku $sku")
                    return sku
                }
            }
        }
        // An empty skus array makes this throw.
        return skus[0]
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(skus.toList())
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<InApp> {
        override fun createFromParcel(source: Parcel): InApp {
            return InApp(source)
        }

        override fun newArray(size: Int): Array<InApp?> {
            return arrayOfNulls(size)
        }
    }
}
