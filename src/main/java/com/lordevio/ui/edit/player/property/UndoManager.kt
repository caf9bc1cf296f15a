/*
 * Keeps an undo history as a list of property-list snapshots with an index to the current one. It
 * publishes the current snapshot and the undo and redo flags through behavior subjects. Each edit
 * first drops any steps after the index, then appends a copied snapshot and moves the index onto
 * it; undo and redo only move the index. The history and index can be written to a Parcel and
 * restored from one.
 */
package com.lordevio.ui.edit.player.property

import android.os.Parcel
import android.os.Parcelable
import io.reactivex.subjects.BehaviorSubject

class UndoManager(private var steps: List<List<Property<*>>>,
                  private var index: Int
) : Parcelable {

    /**
     * Starts with one empty step at index 0, so nothing can be undone at first.
     */
    constructor() : this(listOf(listOf<Property<*>>()), 0)

    constructor(source: Parcel) : this(source.readHistory(), source.readInt())

    private fun discardRedoSteps() {
        if (canRedo()) {
            // Keeps steps 0 through index, so four steps at index 1 leave two.
            steps = steps.filterIndexed { pos, _ -> pos <= index }
        }
    }

    val currentProperties = BehaviorSubject.create<List<Property<*>>>()
    val undoable = BehaviorSubject.create<Boolean>()
    val redoable = BehaviorSubject.create<Boolean>()

    /**
     * This must follow the subject declarations, because initializers run in order; new
     * subscribers get the latest values right away.
     */
    init {
        publishState()
    }

    private fun publishState() {
        publishCurrent()
        publishFlags()
    }

    private fun publishFlags() {
        redoable.onNext(canRedo())
        undoable.onNext(canUndo())
    }

    private fun publishCurrent() {
        currentProperties.onNext(getCurrent())
    }

    private fun pushStep(properties: List<Property<*>>) {
        steps = steps.plusElement(properties)
        index++
    }

    fun addProperty(properties: List<Property<*>>, new: Property<*>) {
        discardRedoSteps()
        pushStep((properties + new).copyProperties())
        publishState()
    }

    fun removeProperty(properties: List<Property<*>>, remove: Property<*>) {
        // If no property has remove's id, no step is pushed, the redo steps stay and nothing is
        // published.
        properties.find { it.id == remove.id }?.let { found ->
            discardRedoSteps()
            pushStep((properties - found).copyProperties())
            publishState()
        }
    }

    fun updateProperty(properties: List<Property<*>>, new: Property<*>) {
        discardRedoSteps()
        // Replaces the property that has the same id, or appends the new one when no id matches.
        val postState = properties.find { it.id == new.id }
                ?.let { found -> (properties - found + new).copyProperties() }
                ?: (properties + new).copyProperties()
        pushStep(postState)
        publishState()
    }

    fun replace(properties: List<Property<*>>) {
        discardRedoSteps()
        pushStep(properties.copyProperties())
        // Only the flags are published, so currentProperties keeps showing the previous snapshot.
        publishFlags()
    }

    fun canUndo() = index > 0

    fun canRedo() = index < steps.size - 1

    fun getCurrent() = steps[index]

    fun undo() {
        if (canUndo()) {
            index--
            publishState()
        }
    }

    fun redo() {
        if (canRedo()) {
            index++
            publishState()
        }
    }

    fun clear() {
        discardRedoSteps()
        pushStep(emptyList())
        publishState()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeHistory(steps)
        // The index follows the history, matching the read order in the Parcel constructor.
        dest.writeInt(index)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UndoManager> = object : Parcelable.Creator<UndoManager> {
            override fun createFromParcel(source: Parcel) =
                    UndoManager(source)

            override fun newArray(size: Int): Array<UndoManager?> {
                return arrayOfNulls(size)
            }
        }
    }
}
