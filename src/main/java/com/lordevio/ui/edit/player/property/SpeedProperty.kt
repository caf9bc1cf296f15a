/*
 * Describes a speed change over a span of the edit, keyed by a SpeedMode, and carries it across
 * Android Parcels. The parcel constructor has to read the fields in exactly the order
 * writeToParcel writes them: mode, speed, start, end, id.
 */
package com.lordevio.ui.edit.player.property

import android.os.Parcel
import android.os.Parcelable
import app.util.UuidUtils

class SpeedProperty(
    key: SpeedMode,
    override var speed: Float,
    start: Float = 0f,
    end: Float = 1f,
    id: String = UuidUtils.randomUuid()
) : Property<SpeedMode>(key, start, end, id), Parcelable {

    val mode: SpeedMode get() = key

    // Non-positive speeds encode a slowdown as the divisor of normal speed
    val speedFactor get() = if (speed > 0) speed else 1f / -speed

    /**
     * The copy keeps the same id, so it still refers to the same item rather than becoming a new
     * one.
     */
    override fun copy(): SpeedProperty = SpeedProperty(key, speed, start, end, id)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The mode is written as its enum ordinal, so reordering the SpeedMode constants changes
        // which mode an existing parcel decodes to.
        dest.writeInt(key.ordinal)
        dest.writeFloat(speed)
        dest.writeFloat(start)
        dest.writeFloat(end)
        dest.writeString(id)
    }

    constructor(source: Parcel) : this(
        SpeedMode.values()[source.readInt()],
        source.readFloat(),
        source.readFloat(),
        source.readFloat(),
        source.readString()!!)

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SpeedProperty> {
            override fun createFromParcel(source: Parcel) = SpeedProperty(source)
            override fun newArray(size: Int) = arrayOfNulls<SpeedProperty>(size)
        }
    }
}
