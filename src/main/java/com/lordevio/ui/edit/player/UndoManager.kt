/*
 * Keeps a linear undo history of edit steps, each a source plus a playback position in ms, with a
 * cursor at the current step. Every change is published through RxJava BehaviorSubjects, so late
 * subscribers still get the current step and undo and redo availability. Recording after an undo
 * drops the undone steps. The history and cursor round-trip through a Parcel, and every
 * constructor path ends in the init block, which publishes the starting state.
 */
package com.lordevio.ui.edit.player

import android.os.Parcel
import android.os.Parcelable
import io.reactivex.subjects.BehaviorSubject

class UndoManager(
    private var steps: List<Step>,
    private var position: Int
) : Parcelable {

    val stepSubject = BehaviorSubject.create<Step>()
    val undoAvailable = BehaviorSubject.create<Boolean>()
    val redoAvailable = BehaviorSubject.create<Boolean>()

    data class Step(
        val source: SourceComposite,
        val positionMs: Long
    ) : Parcelable {

        // Reads fields in the order writeToParcel writes them; a missing source throws on the
        // non-null assertion.
        constructor(source: Parcel) : this(
            source.readParcelable<SourceComposite>(SourceComposite::class.java.classLoader)!!,
            source.readLong()
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            with(dest) {
                writeParcelable(this@Step.source, 0)
                writeLong(this@Step.positionMs)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Step> = object : Parcelable.Creator<Step> {
                override fun createFromParcel(source: Parcel): Step = Step(source)
                override fun newArray(size: Int): Array<Step?> = arrayOfNulls(size)
            }
        }
    }

    // Discards the steps after the current position before a new one is recorded.
    private fun dropRedoSteps() {
        if (canRedo()) {
            // With four steps and position 1, indices 0 and 1 are kept; appendStep then makes
            // three steps with position 2.
            steps = steps.filterIndexed { i, _ -> i < position + 1 }
        }
    }

    private fun publishState() {
        publishStep()
        publishAvailability()
    }

    private fun publishAvailability() {
        redoAvailable.onNext(canRedo())
        undoAvailable.onNext(canUndo())
    }

    private fun publishStep() {
        stepSubject.onNext(currentStep)
    }

    private fun appendStep(composite: SourceComposite, positionMs: Long) {
        steps += Step(composite, positionMs)
        position += 1
    }

    /**
     * position must index into steps; the init block reads this, so an empty list or an
     * out-of-range position throws at construction.
     */
    val currentStep
        get() = steps[position]

    /**
     * With three steps, position 2 gives no redo and position 0 gives redo but no undo.
     */
    fun canRedo() = position < steps.size - 1

    fun canUndo() = position > 0

    /**
     * At either end of the history undo and redo do nothing and publish nothing.
     */
    fun redo() {
        if (canRedo()) {
            position++
            publishState()
        }
    }

    fun recordStep(source: SourceComposite, positionMs: Long) {
        dropRedoSteps()
        appendStep(source, positionMs)
        publishState()
    }

    fun undo() {
        if (canUndo()) {
            position--
            publishState()
        }
    }

    override fun describeContents() = 0

    /**
     * Steps go first and the cursor second; the Parcel constructor reads them back in that order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeTypedList(steps)
            writeInt(position)
        }
    }

    constructor(source: Parcel) : this(
        source.createTypedArrayList(Step.CREATOR)!!,
        source.readInt()
    )

    /**
     * A fresh history with one step at 0 ms, so neither undo nor redo is available.
     */
    constructor(source: SourceComposite) : this(
        listOf(Step(source, 0L)),
        0
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UndoManager> = object : Parcelable.Creator<UndoManager> {
            override fun createFromParcel(source: Parcel): UndoManager = UndoManager(source)
            override fun newArray(size: Int): Array<UndoManager?> = arrayOfNulls(size)
        }
    }

    /**
     * Placed after the subjects are created, so the initial publish reaches them.
     */
    init {
        publishState()
    }
}
