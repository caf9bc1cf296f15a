/*
 * Bundles every editing property needed to process a clip (an optional color adjustment, filters,
 * frames, tracks, texts and stickers) with watermark and lock flags and the output size, and
 * passes the bundle across Parcels. The secondary constructor sorts a mixed property list into the
 * typed lists by class. getAllProperties, isEmpty and hasProperties read the same fields but count
 * different subsets of them, so they are not simple opposites of each other.
 */
package com.lordevio.ui.edit.player.property

import android.os.Parcel
import android.os.Parcelable

class ToolsProcessingData(
    private val colorAdjust: ColorAdjustProperty?,
    val filters: List<@JvmSuppressWildcards FilterProperty>,
    val frames: List<FrameProperty>,
    val tracks: List<TrackProperty>,
    val texts: List<TextProperty>,
    val stickers: List<StickerProperty>,
    private val watermarked: Boolean,
    val locked: Boolean,
    val width: Int,
    val height: Int
) : Parcelable {


    /**
     * Each typed list keeps the input's relative order, and an element that is an instance of none
     * of the five classes is left out.
     */
    constructor(property: ColorAdjustProperty?,
                properties: List<Property<*>>,
                watermarked: Boolean,
                locked: Boolean,
                width: Int,
                height: Int)
            : this(property,
        properties.filterIsInstance(FilterProperty::class.java),
        properties.filterIsInstance(FrameProperty::class.java),
        properties.filterIsInstance(TrackProperty::class.java),
        properties.filterIsInstance(TextProperty::class.java),
        properties.filterIsInstance(StickerProperty::class.java),
        watermarked,
        locked,
        width,
        height
    )


    private fun <T> hasItems(list: List<Property<T>>): Boolean {
        return list.isNotEmpty()
    }

    /**
     * Tracks are not included. When watermarked is set, a new WatermarkProperty is added last,
     * giving the order color adjust, filters, frames, texts, stickers, watermark.
     */
    fun getAllProperties(): List<Property<*>> {
        return mutableListOf<Property<*>>().apply {
            colorAdjust?.let { add(it) }
            addAll(filters)
            addAll(frames)
            addAll(texts)
            addAll(stickers)
            if (watermarked) add(WatermarkProperty())
        }.toList()
    }

    /**
     * Unlike hasProperties, this check also counts tracks and the locked flag. For example, data
     * holding only tracks returns false from both isEmpty and hasProperties.
     */
    fun isEmpty(): Boolean {
        return colorAdjust == null &&
                filters.isEmpty() &&
                frames.isEmpty() &&
                tracks.isEmpty() &&
                texts.isEmpty() &&
                stickers.isEmpty() &&
                !watermarked && !locked
    }

    fun hasProperties(): Boolean {
        return colorAdjust != null ||
                hasItems(filters) ||
                hasItems(frames) ||
                hasItems(texts) ||
                hasItems(stickers) ||
                watermarked
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null colorAdjust is written as a null marker, so it reads back as null in the parcel
        // constructor.
        dest.writeParcelable(colorAdjust, 0)
        dest.writeTypedList(filters)
        dest.writeTypedList(frames)
        dest.writeTypedList(tracks)
        dest.writeTypedList(texts)
        dest.writeTypedList(stickers)
        dest.writeInt(if (watermarked) 1 else 0)
        dest.writeInt(if (locked) 1 else 0)
        dest.writeInt(width)
        dest.writeInt(height)
    }

    /**
     * The read order mirrors writeToParcel exactly, and each of the two flags is decoded as true
     * only when its value is 1.
     */
    constructor(source: Parcel) : this(
        source.readParcelable<ColorAdjustProperty>(ColorAdjustProperty::class.java.classLoader),
        source.createTypedArrayList(FilterProperty.CREATOR)!!,
        source.createTypedArrayList(FrameProperty.CREATOR)!!,
        source.createTypedArrayList(TrackProperty.CREATOR)!!,
        source.createTypedArrayList(TextProperty.CREATOR)!!,
        source.createTypedArrayList(StickerProperty.CREATOR)!!,
        source.readInt() == 1,
        source.readInt() == 1,
        source.readInt(),
        source.readInt()
    )

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ToolsProcessingData> {
            override fun createFromParcel(source: Parcel): ToolsProcessingData = ToolsProcessingData(source)
            override fun newArray(size: Int): Array<ToolsProcessingData?> = arrayOfNulls(size)
        }
    }

}
