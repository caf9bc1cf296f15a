/*
 * Writes an undo history to a Parcel and reads it back: a list of steps, each holding a list of
 * properties. Each step is written as its count followed by, per property, its simple class name
 * and then its parcelable form. On reading, that name picks the class loader, so both functions
 * must keep the same field order.
 */
package com.lordevio.ui.edit.player.property

import android.os.Parcel
import android.os.Parcelable

fun Parcel.writeHistory(history: List<List<Property<*>>>) {
    // The outer count comes first so readHistory knows how many steps to loop over.
    writeInt(history.size)

    history.forEach { step ->
        writeInt(step.size)
        step.forEach { property ->
            writeString(property.javaClass.simpleName)
            writeParcelable(property, 0)
        }
    }
}

fun Parcel.readHistory(): List<List<Property<*>>> {

    val steps = mutableListOf<List<Property<*>>>()

    // Counts are read in the order they were written: the number of steps, then the number of
    // properties in each step.
    repeat(readInt()) {
        val properties = mutableListOf<Property<*>>()
        repeat(readInt()) {
            // An unknown or null tag throws IllegalStateException, which stops the whole read
            // partway through the parcel.
            when (readString()) {
                FilterProperty::class.java.simpleName -> properties +=
                        readParcelable<Parcelable>(FilterProperty::class.java.classLoader) as Property<*>

                FrameProperty::class.java.simpleName -> properties +=
                        readParcelable<Parcelable>(FrameProperty::class.java.classLoader) as Property<*>

                SpeedProperty::class.java.simpleName -> properties +=
                        readParcelable<Parcelable>(SpeedProperty::class.java.classLoader) as Property<*>

                StickerProperty::class.java.simpleName -> properties +=
                        readParcelable<Parcelable>(StickerProperty::class.java.classLoader) as Property<*>

                TextProperty::class.java.simpleName -> properties +=
                        readParcelable<Parcelable>(TextProperty::class.java.classLoader) as Property<*>

                TrackProperty::class.java.simpleName -> properties +=
                        readParcelable<Parcelable>(TrackProperty::class.java.classLoader) as Property<*>

                WatermarkProperty::class.java.simpleName -> properties +=
                        readParcelable<Parcelable>(WatermarkProperty::class.java.classLoader) as Property<*>

                ColorAdjustProperty::class.java.simpleName -> properties +=
                        readParcelable<Parcelable>(ColorAdjustProperty::class.java.classLoader) as Property<*>
                else -> throw IllegalStateException()
            }
        }
        // Each step is stored as a read-only copy of the collected list.
        steps += properties.toList()
    }

    return steps.toList()
}
