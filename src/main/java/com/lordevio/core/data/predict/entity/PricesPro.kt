/*
 * Holds the month, year and forever price strings as Gson parses them, and parcels them for
 * passing between Android components. Parceling writes and reads the three strings in one fixed
 * order. equals and hashCode use all three fields, so two instances with the same strings count as
 * equal.
 */
package com.lordevio.core.data.predict.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class PricesPro(
        @SerializedName("month")
        val month: String,
        @SerializedName("year")
        val year: String,
        @SerializedName("forever")
        val forever: String
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(month)
        writeString(year)
        writeString(forever)
    }

    /**
     * Reads month, year and forever in exactly the order writeToParcel wrote them. All three are
     * strings, so reordering either side would swap prices without any error.
     */
    constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.readString()!!
    )

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PricesPro) return false

        if (month != other.month) return false
        if (year != other.year) return false
        if (forever != other.forever) return false

        return true
    }

    /**
     * Combines the fields with the usual multiplier of 31: for field hashes m, y and f the result
     * is (31*m + y)*31 + f.
     */
    override fun hashCode(): Int {
        var result = month.hashCode()
        result = 31 * result + year.hashCode()
        result = 31 * result + forever.hashCode()
        return result
    }

    override fun toString(): String {
        return "PricesPro(month=$month, year=$year, forever=$forever)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PricesPro> = object : Parcelable.Creator<PricesPro> {
            override fun createFromParcel(source: Parcel): PricesPro = PricesPro(source)
            override fun newArray(size: Int): Array<PricesPro?> = arrayOfNulls(size)
        }
    }

}
