/*
 * Holds the chosen media items and a loop flag as an immutable value that can survive a Parcel
 * round trip. Equality and hash are built from both fields, so two states with equal items and the
 * same flag compare equal. writeToParcel and the Parcel constructor must keep the same order:
 * first the typed list, then the flag written as an int.
 */
package com.lordevio.ui.collage.widget.state

import android.os.Parcel
import android.os.Parcelable
import com.lordevio.ui.gallery.model.MediaItem

class CollageGalleryState(
    val selected: List<MediaItem> = emptyList(),
    val loop: Boolean = true
) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(selected)
        dest.writeInt(if (loop) 1 else 0)
    }

    /**
     * The read order mirrors writeToParcel. selected is never null when it is written, so
     * createTypedArrayList is expected to return a list and the !! holds.
     */
    constructor(source: Parcel) : this(
        source.createTypedArrayList(MediaItem.CREATOR)!!,
        source.readInt() == 1
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CollageGalleryState) return false
        if (selected != other.selected) return false
        if (loop != other.loop) return false
        return true
    }

    override fun hashCode(): Int {
        var result = selected.hashCode()
        result = 31 * result + (if (loop) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "CollageGalleryState(selected=$selected, isLoop=$loop)"
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CollageGalleryState> =
            object : Parcelable.Creator<CollageGalleryState> {
                override fun createFromParcel(source: Parcel): CollageGalleryState =
                    CollageGalleryState(source)

                override fun newArray(size: Int): Array<CollageGalleryState?> = arrayOfNulls(size)
            }
    }
}
