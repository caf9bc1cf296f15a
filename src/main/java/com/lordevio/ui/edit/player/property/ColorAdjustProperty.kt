/*
 * Keeps a colour adjustment of the whole video as a property with the fixed key "colorAdjust" and
 * range 0..1, so its intensity reads 0 and its opacity 1. Only the id goes into a parcel, and
 * restoring rebuilds the rest from those constants.
 */
package com.lordevio.ui.edit.player.property

import android.os.Parcel
import android.os.Parcelable
import app.util.UuidUtils
import com.lordevio.core.filter.BaseEffect

/**
 * The colour adjustment of the whole video.
 */
class ColorAdjustProperty(id: String = UuidUtils.randomUuid()) :
    BaseFilterProperty<String>("colorAdjust", 0f, 1f, id), Parcelable {

    constructor(source: Parcel) : this(source.readString()!!)

    override fun createFilter(): BaseEffect = BaseEffect()

    /**
     * Keeps the id, so history steps can match the copy.
     */
    override fun copy() = ColorAdjustProperty(id)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ColorAdjustProperty> {
            override fun createFromParcel(source: Parcel) = ColorAdjustProperty(source)
            override fun newArray(size: Int) = arrayOfNulls<ColorAdjustProperty>(size)
        }
    }
}
