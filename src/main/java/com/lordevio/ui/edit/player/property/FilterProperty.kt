/*
 * Keeps a look from the Filter catalogue over a start..end range of the video; its effect comes
 * from the key's builder the first time filter is read. It is written to a parcel as the key's
 * ordinal, start, end and id, and the Parcel constructor reads them back in that same order.
 */
package com.lordevio.ui.edit.player.property

import android.os.Parcel
import android.os.Parcelable
import app.util.UuidUtils
import com.lordevio.core.filter.BaseEffect
import com.lordevio.core.items.Filter

/**
 * A look from the Filter catalogue over a range of the video.
 */
class FilterProperty(
    key: Filter,
    start: Float = 0f,
    end: Float = 1f,
    id: String = UuidUtils.randomUuid()
) : BaseFilterProperty<Filter>(key, start, end, id), Parcelable {

    override fun createFilter(): BaseEffect = key.builder()

    override fun copy() = FilterProperty(key, start, end, id)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(key.ordinal)
        dest.writeFloat(start)
        dest.writeFloat(end)
        dest.writeString(id)
    }

    /**
     * The ordinal indexes Filter.values(), so reordering the enum's entries changes which look an
     * older parcel restores.
     */
    constructor(source: Parcel) : this(
        Filter.values()[source.readInt()],
        source.readFloat(),
        source.readFloat(),
        source.readString()!!
    )

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FilterProperty> {
            override fun createFromParcel(source: Parcel) = FilterProperty(source)
            override fun newArray(size: Int) = arrayOfNulls<FilterProperty>(size)
        }
    }
}
