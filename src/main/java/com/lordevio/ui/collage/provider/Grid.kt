package com.lordevio.ui.collage.provider

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable

/**  One collage model */
data class Grid(
    /** A list of rect for a different model,
     * each cell has separate rect, for example,
     * 2 model will have a 2 rect */
    val cells: List<RectF>
) : Parcelable {
    /**
     * Reads the list written by writeToParcel in the same order; the !! throws only if the parcel
     * holds a null list.
     */
    constructor(source: Parcel) : this(source.createTypedArrayList(RectF.CREATOR)!!)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(cells)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Grid> = object : Parcelable.Creator<Grid> {
            override fun createFromParcel(source: Parcel): Grid = Grid(source)
            override fun newArray(size: Int): Array<Grid?> = arrayOfNulls(size)
        }

        /**
         * One cell covering the whole square from 0 to 1 on both axes.
         */
        fun single() = Grid(listOf(RectF(0f, 0f, 1f, 1f)))

        /**
         * No cells; loadGrids returns this for a count of 0.
         */
        fun empty() = Grid(emptyList())
    }
}
