/*
 * Gson-mapped price record that pairs a PricesPro set of tiers with a price id. It is Parcelable
 * so it can be passed between Android components. writeToParcel and the Parcel constructor must
 * keep the same field order, pro then id, and CREATOR connects the two for the framework.
 */
package com.lordevio.core.data.predict.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Prices(
        @SerializedName("pro")
        val pro: PricesPro,
        @SerializedName("price_id")
        val id: String
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(pro, 0)
        writeString(id)
    }

    /**
     * Both reads use !!, so a parcel that holds a null id or no PricesPro throws
     * NullPointerException instead of building a partial object.
     */
    constructor(source: Parcel) : this(
            source.readParcelable<PricesPro>(PricesPro::class.java.classLoader)!!,
            source.readString()!!
    )

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Prices) return false

        if (pro != other.pro) return false
        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        var result = pro.hashCode()
        result = 31 * result + id.hashCode()
        return result
    }

    override fun toString(): String {
        return "Prices(pro=$pro, id=$id)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Prices> = object : Parcelable.Creator<Prices> {
            override fun createFromParcel(source: Parcel): Prices = Prices(source)
            override fun newArray(size: Int): Array<Prices?> = arrayOfNulls(size)
        }
    }

}
