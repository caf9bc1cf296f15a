/*
 * Represents one media track on the timeline, either a video or a still image referenced by Uri,
 * with its span, speed, fades and length ratio, and makes it parcelable. The create factory
 * measures the media through VideoMetadata and turns its length into a fraction of the total
 * duration.
 */
package com.lordevio.ui.edit.player.property

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.util.UuidUtils
import app.util.VideoMetadata
import kotlin.math.min

/**
 * When fadeIn is not given it defaults to the start value, while fadeOut defaults to 1.
 */
class TrackProperty(
    var uri: Uri,
    val name: String,
    start: Float = 0f,
    end: Float = 1f,
    override val speed: Float = 1f,
    val still: Boolean = false,
    val ratio: Float = 1f,
    var fadeIn: Float = start,
    var fadeOut: Float = 1f,
    id: String = UuidUtils.randomUuid()
) : Property<String>("Track", start, end, id), Parcelable {


    override fun copy() = TrackProperty(uri, name, start, end, speed, still, ratio, fadeIn, fadeOut, id)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(uri, 0)
        dest.writeString(name)
        dest.writeFloat(start)
        dest.writeFloat(end)
        dest.writeFloat(speed)
        dest.writeInt(if (still) 1 else 0)
        dest.writeFloat(ratio)
        dest.writeFloat(fadeIn)
        dest.writeFloat(fadeOut)
        dest.writeString(id)
    }

    constructor(source: Parcel) : this(
        source.readParcelable<Uri>(Uri::class.java.classLoader)!!,
        source.readString()!!,
        source.readFloat(),
        source.readFloat(),
        source.readFloat(),
        source.readInt() == 1,
        source.readFloat(),
        source.readFloat(),
        source.readFloat(),
        source.readString()!!
    )

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TrackProperty> {
            override fun createFromParcel(source: Parcel) = TrackProperty(source)
            override fun newArray(size: Int) = arrayOfNulls<TrackProperty>(size)
        }

        fun create(
            context: Context,
            uri: Uri,
            duration: Long,
            start: Float,
            stillDuration: Long = 0L,
            still: Boolean = false
        ): TrackProperty {
            val name = if (still.not()) VideoMetadata.getDisplayName(context, uri) else ""
            val videoDuration = VideoMetadata.getDuration(context, uri)
            // Example: a duration of 10000 with a 4000-long video gives trackRatio 0.4, and a
            // 15000-long video gives 1.5. A duration of zero makes the result non-finite.
            val trackRatio = videoDuration.toFloat() / duration.toFloat()
            // A video shorter than the total keeps its fraction and a longer one is capped at 1. A
            // still uses stillDuration instead, so 3000 out of 10000 gives 0.3.
            val ratio = when {
                still.not() -> {
                    if (videoDuration < duration) trackRatio else 1f
                }
                else -> {
                    stillDuration.toFloat() / duration.toFloat()
                }
            }
            // With start 0.2 and ratio 0.4 the end is 0.6, while a ratio of 1 is clamped to an end
            // of 1. Taken by position, the computed ratio fills the speed parameter, trackRatio
            // fills ratio, and fadeIn is set to 0.
            return TrackProperty(uri, name, start, min(1f, start + ratio), ratio, still, trackRatio, 0f)
        }
    }

}
