/*
 * Holds one editing project as an immutable value: the starting sources, collage state, the inputs
 * given to each processing step, the result URI each step produced, and the current action and
 * processing type. resolveSource picks one result by a fixed priority, and duration, outputUri and
 * hasChanges are all derived from that choice. The Parcelable code writes and reads every field in
 * one fixed order, and stores both enums as ordinals.
 */
package com.lordevio.ui.router

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.lordevio.ui.collage.processing.CollageProcessingData
import com.lordevio.ui.collage.widget.state.CollageState
import com.lordevio.ui.edit.player.SourceComposite
import com.lordevio.ui.edit.player.property.SpeedProperty
import com.lordevio.ui.edit.player.property.ToolsProcessingData

data class Project(
        val sources: SourceComposite? = null,
        val collageState: CollageState? = null,
        val cutProcessing: SourceComposite? = null,
        val cutResult: Uri? = null,
        val collageProcessing: CollageProcessingData? = null,
        val reverseResult: Uri? = null,
        val stopResult: Uri? = null,
        val speedProcessing: List<SpeedProperty>? = null,
        val speedResult: Uri? = null,
        val toolsProcessing: ToolsProcessingData? = null,
        val toolsResult: Uri? = null,
        val collageImageResult: Uri? = null,
        val type: Action = Action.None,
        val processing: ProcessingType = ProcessingType.None
) : Parcelable {

    /**
     * Falls back in turn: the resolved source's total duration, then the collage's durationMs,
     * then 0. For example, with no sources, no results and a collage of 3000 ms, this gives 3000.
     */
    val duration: Long
        get() = resolveSource()?.totalDurationMs ?: collageProcessing?.durationMs ?: 0

    val outputUri: Uri?
        get() = resolveSource()?.singleUri

    /**
     * Priority runs tools, speed, reverse, cut, stop, then the original sources. If both cutResult
     * and toolsResult are set, toolsResult wins. Any chosen result is wrapped as a new single-URI
     * SourceComposite; with no result set, the original sources object is returned as is.
     */
    fun resolveSource(): SourceComposite? = when {
        toolsResult != null -> SourceComposite(toolsResult)
        speedResult != null -> SourceComposite(speedResult)
        reverseResult != null -> SourceComposite(reverseResult)
        cutResult != null -> SourceComposite(cutResult)
        stopResult != null -> SourceComposite(stopResult)
        else -> sources
    }

    fun hasCollageImageResult() = collageImageResult != null

    fun hasChanges(): Boolean =
            when {
                // A stop-motion result with no original sources always counts as a change.
                stopResult != null && sources == null -> true
                else -> resolveSource() != sources
            }

    enum class ProcessingType {
        None, Cut, Merge, Speed, Reverse, CutReverse, Tools, StopMotion, Collage
    }

    override fun describeContents() = 0

    /**
     * Field order here must match the Parcel constructor exactly. Inserting, removing or
     * reordering a write shifts every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(sources, 0)
        writeParcelable(collageState, 0)
        writeParcelable(cutProcessing, 0)
        writeParcelable(cutResult, 0)
        writeParcelable(collageProcessing, 0)
        writeParcelable(reverseResult, 0)
        writeParcelable(stopResult, 0)
        // A null list is written as a marker, and createTypedArrayList reads that marker back as
        // null, so null survives the round trip.
        writeTypedList(speedProcessing)
        writeParcelable(speedResult, 0)
        writeParcelable(toolsProcessing, 0)
        writeParcelable(toolsResult, 0)
        writeParcelable(collageImageResult, 0)
        // Stored as ordinals and rebuilt by indexing values(), so reordering enum constants
        // changes what a parcel decodes to.
        writeInt(type.ordinal)
        writeInt(processing.ordinal)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Project> = object : Parcelable.Creator<Project> {
            override fun createFromParcel(source: Parcel): Project = Project(source)
            override fun newArray(size: Int): Array<Project?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads fields in the same order writeToParcel wrote them, passing each expected type's class
     * loader to readParcelable.
     */
    constructor(
            source: Parcel
    ) : this(
            sources = source.readParcelable(SourceComposite::class.java.classLoader),
            collageState = source.readParcelable(CollageState::class.java.classLoader),
            cutProcessing = source.readParcelable(SourceComposite::class.java.classLoader),
            cutResult = source.readParcelable(Uri::class.java.classLoader),
            collageProcessing = source.readParcelable(CollageProcessingData::class.java.classLoader),
            reverseResult = source.readParcelable(Uri::class.java.classLoader),
            stopResult = source.readParcelable(Uri::class.java.classLoader),
            speedProcessing = source.createTypedArrayList(SpeedProperty.CREATOR),
            speedResult = source.readParcelable(Uri::class.java.classLoader),
            toolsProcessing = source.readParcelable(ToolsProcessingData::class.java.classLoader),
            toolsResult = source.readParcelable(Uri::class.java.classLoader),
            collageImageResult = source.readParcelable(Uri::class.java.classLoader),
            type = Action.values()[source.readInt()],
            processing = ProcessingType.values()[source.readInt()]
    )
}
