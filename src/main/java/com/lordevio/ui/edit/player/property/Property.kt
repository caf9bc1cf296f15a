package com.lordevio.ui.edit.player.property

import android.os.Parcelable

/**
 * One item on the editing timeline: key (also read as value) is what it applies, start and end are
 * fractions of the video's duration, and id survives copies, so history steps can match it.
 */
abstract class Property<T>(
    val key: T,
    var start: Float,
    var end: Float,
    val id: String
) : Parcelable {

    val value: T get() = key

    open val speed: Float get() = 1f

    var startRatio: Float
        get() = start
        set(value) {
            start = value
        }

    var endRatio: Float
        get() = end
        set(value) {
            end = value
        }

    fun isVisibleAt(time: Float): Boolean = time in start..end

    abstract fun copy(): Property<T>
}
