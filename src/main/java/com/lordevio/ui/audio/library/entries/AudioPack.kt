/*
 * Describes a pack that refers to its tracks by integer id, and parcels its fields in a fixed
 * order: color, id, title key, track count, then each id.
 */
package com.lordevio.ui.audio.library.entries

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class AudioPack(
    val color: String,
    val id: Int,
    val title_key: String,
    val tracks: ArrayList<Int>
) : Parcelable
{
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(color)
        writeInt(id)
        writeString(title_key)
        // The count goes first so the reader knows how many ints to take; for example, ids [3, 7]
        // are written as 2, 3, 7.
        writeInt(tracks.size)
        tracks.forEach { writeInt(it) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudioPack> = AudioPackCreator()
    }
    class AudioPackCreator : Parcelable.Creator<AudioPack>
    {
        /**
         * Reads in the order writeToParcel writes; the two strings are asserted non-null, so a
         * null color or title key in the parcel throws here.
         */
        override fun createFromParcel(parcel: Parcel) = AudioPack(
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readInt().let { count -> ArrayList<Int>(count).apply { repeat(count) { add(parcel.readInt()) } } }
        )

        override fun newArray(size: Int): Array<AudioPack?> = arrayOfNulls(size)
    }
}
