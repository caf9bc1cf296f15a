/*
 * Describes one playable audio item and flattens it into an Android Parcel, writing its fields in
 * a fixed order that the Parcel constructor reads back in the same order.
 */
package com.lordevio.ui.audio.library.entries

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class AudioEntry(
    var artist: String,
    val duration: Double,
    val id: Int,
    val order: Int?,
    val title: String,
    val url: String,
    val artwork: String?
) : Parcelable
{
    // Null strings for artist, title and url come back as empty strings, while artwork stays
    // nullable.
    constructor(source: Parcel) : this(
        source.readString() ?: "",
        source.readDouble(),
        source.readInt(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(artist)
        writeDouble(duration)
        writeInt(id)
        // writeValue tags the value, so a null order survives the round trip and readValue returns
        // it as null.
        writeValue(order)
        writeString(title)
        writeString(url)
        writeString(artwork)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudioEntry> = object : Parcelable.Creator<AudioEntry>
        {
            override fun createFromParcel(source: Parcel): AudioEntry = AudioEntry(source)
            override fun newArray(size: Int): Array<AudioEntry?> = arrayOfNulls(size)
        }
    }
}
