package com.lordevio.ui.edit.player.property

import android.os.Parcel
import android.os.Parcelable
import app.util.UuidUtils
import com.lordevio.core.filter.BaseEffect
import com.lordevio.core.items.Frame

/**
 * A frame picture from the Frame catalogue over a range of the video. It is drawn into the video
 * only when enabled (the export turns it on).
 */
class FrameProperty(
    key: Frame,
    start: Float = 0f,
    end: Float = 1f,
    id: String = UuidUtils.randomUuid(),
    var enabled: Boolean = false
) : BaseFilterProperty<Frame>(key, start, end, id), Parcelable {

    override fun createFilter(): BaseEffect = BaseEffect()

    override fun copy() = FrameProperty(key, start, end, id, enabled)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(key.ordinal)
        dest.writeFloat(start)
        dest.writeFloat(end)
        dest.writeString(id)
        dest.writeInt(if (enabled) 1 else 0)
    }

    constructor(source: Parcel) : this(
        Frame.values()[source.readInt()],
        source.readFloat(),
        source.readFloat(),
        source.readString()!!,
        source.readInt() == 1
    )

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FrameProperty> {
            override fun createFromParcel(source: Parcel) = FrameProperty(source)
            override fun newArray(size: Int) = arrayOfNulls<FrameProperty>(size)
        }
    }
}
