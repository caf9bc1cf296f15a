/*
 * Parcelable snapshot of a time in milliseconds, an active flag, an optional message and a code.
 */
package com.lordevio.core.ffmpeg.entity

import android.os.Parcel
import android.os.Parcelable

class State constructor(
    val timeMs: Long,
    val isActive: Boolean,
    val message: String?,
    val code: Int
) : Parcelable {

    /**
     * isActive is written as 1 or 0 and read back as true only for 1. The write order must match
     * the Parcel constructor's read order, and message may be null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(timeMs)
        writeInt((if (isActive) 1 else 0))
        writeString(message)
        writeInt(code)
    }

    override fun describeContents() = 0

    constructor(source: Parcel) : this(
        source.readLong(),
        1 == source.readInt(),
        source.readString(),
        source.readInt()
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<State> = object : Parcelable.Creator<State> {
            override fun createFromParcel(source: Parcel): State = State(source)
            override fun newArray(size: Int): Array<State?> = arrayOfNulls(size)
        }
    }
}
