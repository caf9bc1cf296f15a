/*
 * Holds a progress value kept within [0, maxProgress] and a current property, and pushes every
 * change into a BehaviorSubject so new subscribers get the latest value at once. The property is
 * wrapped in Optional because RxJava subjects cannot emit null.
 */
package com.lordevio.ui.edit.widget.property

import com.lordevio.ui.edit.player.property.Property

import io.reactivex.subjects.BehaviorSubject

import kotlin.math.max
import kotlin.math.min

class ProgressHolder(val maxProgress: Int) {

    val progressSubject: BehaviorSubject<Int> = BehaviorSubject.createDefault(0)
    val propertySubject: BehaviorSubject<Optional<Property<*>?>> = BehaviorSubject
        .createDefault(Optional<Property<*>?>(null))

    var progress: Int = 0
        private set

    var property: Property<*>? = null
        set(property) {
            field = property
            propertySubject.onNext(property.wrap())
        }

    /** Moves the progress by [delta] within [0, maxProgress] and returns the applied shift. */
    fun shiftProgress(delta: Int): Int {
        val previous = progress
        // Example: progress 8, maxProgress 10: delta 5 gives 10 and returns 2, and delta -20 gives
        // 0 and returns -8.
        progress = min(max(delta + previous, 0), maxProgress)
        progressSubject.onNext(progress)
        return progress - previous
    }

    private fun <T> T.wrap() = Optional(value = this)

    data class Optional<out T>(val value: T)
}
