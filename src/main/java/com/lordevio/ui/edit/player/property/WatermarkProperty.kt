/*
 * A watermark property identified only by its id; it creates a WatermarkFilter and writes just
 * that id to a Parcel.
 */
package com.lordevio.ui.edit.player.property

import android.os.Parcel
import android.os.Parcelable

import com.lordevio.core.filter.BaseEffect
import com.lordevio.core.filter.watermark.WatermarkFilter
import app.util.UuidUtils

class WatermarkProperty(id: String = UuidUtils.randomUuid()) :
        BaseFilterProperty<String>("watermark", 0f, 1f, id), Parcelable {

    /**
     * Reads the id that writeToParcel wrote; a null string throws a NullPointerException.
     */
    constructor(source: Parcel) : this(source.readString()!!)

    override fun createFilter(): BaseEffect = WatermarkFilter()

    /**
     * The copy keeps the same id, which UndoManager's find-by-id matching relies on.
     */
    override fun copy() = WatermarkProperty(id)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WatermarkProperty> = object : Parcelable.Creator<WatermarkProperty> {
            override fun createFromParcel(source: Parcel) =
                    WatermarkProperty(source)

            override fun newArray(size: Int): Array<WatermarkProperty?> {
                return arrayOfNulls(size)
            }
        }
    }
}
