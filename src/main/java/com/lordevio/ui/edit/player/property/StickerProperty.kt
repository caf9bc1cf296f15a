/*
 * Places a Sticker on the edit for a span, with MoveProperty's translate, rotation, skew, scale
 * and alpha fields plus a flipped flag, and makes it parcelable. writeToParcel and the parcel
 * constructor share one fixed field order. Both copy and createFilter reuse this property's id, so
 * the filter and any copy stay tied to the same sticker.
 */
package com.lordevio.ui.edit.player.property

import android.os.Parcel
import android.os.Parcelable
import app.util.UuidUtils
import com.lordevio.core.filter.BaseEffect
import com.lordevio.core.filter.overlay.IdentifiedFilter
import com.lordevio.core.items.Sticker

class StickerProperty(
    key: Sticker,
    start: Float = 0f,
    end: Float = 1f,
    var flipped: Boolean = false,
    id: String = UuidUtils.randomUuid(),
    translateX: Float = 0f,
    translateY: Float = 0f,
    rotation: Float = 0f,
    skew: Float = 0f,
    scaleX: Float = 1f,
    scaleY: Float = 1f,
    alpha: Float = 0f
) : MoveProperty<Sticker>(key, start, end, id, translateX, translateY, rotation, skew, scaleX, scaleY, alpha),
    Parcelable {

    /**
     * The filter is identified only by this property's id; neither the sticker key nor its
     * transform is passed into it.
     */
    override fun createFilter(): BaseEffect {
        return IdentifiedFilter(id)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(key.ordinal)
        dest.writeFloat(start)
        dest.writeFloat(end)
        // flipped is written as the int 1 or 0 and read back as true only when the value is 1.
        dest.writeInt(if (flipped) 1 else 0)
        dest.writeString(id)
        dest.writeFloat(translateX)
        dest.writeFloat(translateY)
        dest.writeFloat(rotation)
        dest.writeFloat(skew)
        dest.writeFloat(scaleX)
        dest.writeFloat(scaleY)
        dest.writeFloat(alpha)
    }

    override fun copy() = StickerProperty(
        key, start, end, flipped, id,
        translateX, translateY, rotation, skew, scaleX, scaleY, alpha
    )

    constructor(source: Parcel) : this(
        Sticker.values()[source.readInt()],
        source.readFloat(),
        source.readFloat(),
        source.readInt() == 1,
        source.readString()!!,
        source.readFloat(),
        source.readFloat(),
        source.readFloat(),
        source.readFloat(),
        source.readFloat(),
        source.readFloat(),
        source.readFloat()
    )

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StickerProperty> {
            override fun createFromParcel(source: Parcel) = StickerProperty(source)
            override fun newArray(size: Int) = arrayOfNulls<StickerProperty>(size)
        }
    }
}
