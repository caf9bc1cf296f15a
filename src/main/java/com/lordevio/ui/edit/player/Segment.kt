/*
 * Describes one clip of a Source by its start and end in milliseconds plus a transition, and is
 * Parcelable so it can be passed in bundles.
 */
package com.lordevio.ui.edit.player

import android.os.Parcel
import android.os.Parcelable
import com.lordevio.core.ffmpeg.entity.TransitionType

data class Segment(
    val source: Source,
    val startMs: Long,
    val endMs: Long,
    val transition: TransitionType = TransitionType.NONE
) : Parcelable {

    /**
     * Covers the whole source: for a 10000 ms source this gives 0..10000, so fullSource is true
     * and durationMs is 10000.
     */
    constructor(source: Source) : this(source, 0, source.durationMs)

    /**
     * Derived once from the constructor values; a copy recomputes them.
     */
    val fullSource = startMs == 0L && endMs == source.durationMs
    val durationMs = endMs - startMs

    companion object CREATOR : Parcelable.Creator<Segment> {
        override fun createFromParcel(parcel: Parcel): Segment {
            return Segment(parcel)
        }

        override fun newArray(size: Int): Array<Segment?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads fields in the order writeToParcel writes them. The transition is stored by ordinal, so
     * reordering TransitionType changes what earlier parcels decode to.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<Source>(Source::class.java.classLoader)!!,
        parcel.readLong(),
        parcel.readLong(),
        TransitionType.values()[parcel.readInt()]
    )

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(source, 0)
        parcel.writeLong(startMs)
        parcel.writeLong(endMs)
        parcel.writeInt(transition.ordinal)
    }
}
