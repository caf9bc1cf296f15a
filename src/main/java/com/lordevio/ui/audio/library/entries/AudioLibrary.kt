/*
 * Holds the full track list, mapped by Gson from the JSON key all_tracks, plus the packs that
 * group tracks by id, and carries both through an Android Parcel. Writing puts a count before each
 * list, sends each track through writeParcelable and lets each pack write its bare fields. The
 * creator must therefore read in exactly that order: count, then readParcelable per track; count,
 * then AudioPack.CREATOR per pack.
 */
package com.lordevio.ui.audio.library.entries

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class AudioLibrary(
    @SerializedName("all_tracks") val tracks: List<AudioEntry>,
    val packs: List<AudioPack>
) : Parcelable
{
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(tracks.size)
        // writeParcelable stores the class name ahead of the fields, which readParcelable needs on
        // the read side.
        tracks.forEach { writeParcelable(it, flags) }
        writeInt(packs.size)
        // Packs are written without a class name, so reading goes straight through
        // AudioPack.CREATOR rather than readParcelable.
        packs.forEach { it.writeToParcel(this, 0) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudioLibrary> = AudioLibraryCreator()
        }

    class AudioLibraryCreator : Parcelable.Creator<AudioLibrary>
    {
        // entries are added as read, without checking them for null
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel) = AudioLibrary(
            parcel.readInt().let { count ->
                ArrayList<AudioEntry?>(count).apply {
                    repeat(count) {
                        add(parcel.readParcelable(AudioLibrary::class.java.classLoader))
                    }
                }
            } as ArrayList<AudioEntry>,
            parcel.readInt().let { count ->
                ArrayList<AudioPack>(count).apply {
                    repeat(count) {
                        add(AudioPack.CREATOR.createFromParcel(parcel))
                    }
                }
            }
        )

        override fun newArray(size: Int): Array<AudioLibrary?> = arrayOfNulls(size)
    }
}
