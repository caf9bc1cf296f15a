/*
 * Holds an ordered list of clip segments that play one after another and turns it into an
 * ExoPlayer media source. Edits leave the receiver unchanged: removeAt, remove, swapSegments,
 * splitAt and merge each return a new composite. Positions are mapped to segments by summing
 * segment durations from the start of the list. The list is parcelled as a typed list of Segment,
 * so order is kept.
 */
package com.lordevio.ui.edit.player

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.source.ClippingMediaSource
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.MediaSource

import java.util.Collections

data class SourceComposite(val segments: List<Segment>) : Parcelable {

    constructor() : this(ArrayList<Segment>())

    /**
     * Starts with one segment spanning the whole file at the URI.
     */
    constructor(uri: Uri) : this(mutableListOf(Segment(Source(uri))))

    fun createMediaSource(
        context: Context, userAgent: String, bandwidthMeter: DefaultBandwidthMeter
    ): MediaSource {
        // One segment covering its whole source plays directly, without concatenation or clipping.
        if (isSingleFullSource()) {
            return MediaSourceFactory(
                context, userAgent, bandwidthMeter, singleUri!!
            ).createMediaSource()
        }
        val seq = ConcatenatingMediaSource()
        segments.forEach {
            val media = MediaSourceFactory(
                context, userAgent, bandwidthMeter, it.source.uri
            ).createMediaSource()
            val source = if (it.fullSource) {
                media
            } else {
                // ClippingMediaSource takes microseconds, so a segment from 1500 ms to 4000 ms
                // becomes 1500000 to 4000000.
                ClippingMediaSource(media, it.startMs * 1000, it.endMs * 1000)
            }
            seq.addMediaSource(source)
        }
        return seq
    }

    fun isSingleFullSource(): Boolean {
        return isSingleSource() && segments[0].fullSource
    }

    fun isSingleSource(): Boolean {
        return segments.size == 1
    }

    val singleUri: Uri?
        get() = if (isSingleSource()) segments[0].source.uri else null

    fun removeAt(index: Int): SourceComposite {
        val composite = copy()
        // Throws IndexOutOfBoundsException for an index outside the list; the receiver keeps its
        // segments either way.
        return composite.copy(segments = composite.segments.toMutableList().apply {
            this.removeAt(index)
        })
    }

    fun remove(segment: Segment?): SourceComposite? {
        // indexOf uses data-class equality, so the first segment equal to the argument is removed;
        // a null or absent segment yields null.
        val index = segments.indexOf(segment)
        return if (index != -1) removeAt(index) else null
    }

    fun swapSegments(fromIndex: Int, toIndex: Int): SourceComposite {
        val composite = copy()
        return composite.copy(segments = composite.segments.toMutableList().apply {
            // Collections.swap throws IndexOutOfBoundsException when either index is outside the
            // list.
            Collections.swap(this, fromIndex, toIndex)
        })
    }

    val totalDurationMs: Long get() {
        var total = 0L
        for (segment in segments) {
            total += segment.durationMs
        }
        return total
    }

    fun copy(): SourceComposite {
        val newList = segments.map {
            // Builds new Segment objects that share each Source instance, so no video metadata is
            // read again.
            it.copy(source = it.source)
        }
        return SourceComposite(newList.toMutableList())
    }

    fun segmentAt(positionMs: Long): Segment? {
        var start: Long = 0
        segments.forEach {
            // Ranges are inclusive at both ends, so a boundary belongs to the earlier segment.
            // With durations 3000 and 2000, position 3000 gives the first segment, 3001 and 5000
            // give the second, and 5001 or a negative position gives null.
            val end = start + it.durationMs
            if (start <= positionMs && end >= positionMs) {
                return it
            }
            start = end
        }
        return null
    }

    // Splits the segment under the position in two; null when the position is on a segment boundary.
    fun splitAt(positionMs: Long): SourceComposite? {
        var start: Long = 0
        segments.forEach {
            val end = start + it.durationMs
            if (start <= positionMs && end >= positionMs) {
                if (positionMs == start || positionMs == end) {
                    return null
                }
                // diff is the offset into this segment. With segments 0..3000 and 1000..5000,
                // position 4000 lands in the second at diff 1000, giving pieces 1000..2000 and
                // 2000..5000; both pieces take the default transition.
                val diff = positionMs - start
                val startSource = Segment(it.source, it.startMs, it.startMs + diff)
                val endSource = Segment(it.source, it.startMs + diff, it.endMs)

                // The identity lookup picks this exact element even when an equal segment appears
                // earlier.
                val index = segments.indexOfFirst { segment -> segment === it }
                val composite = copy()
                return composite.copy(segments = composite.segments.toMutableList().apply {
                    this.removeAt(index)
                    this.add(index, startSource)
                    this.add(index + 1, endSource)
                })
            }
            start = end
        }
        return null
    }

    // Joins neighbouring segments that continue the same source without a gap.
    fun merge(): SourceComposite {
        // With zero or one segment, the receiver itself is returned.
        if (segments.size <= 1) return this
        val newList = mutableListOf<Segment>()
        var lastSrc = segments.first().source.uri
        var lastStart = segments.first().startMs
        var lastEnd = segments.first().endMs
        // The extra last pass, with cur null, flushes the final run: [u 0..2000, u 2000..5000, v
        // 0..1000] becomes [u 0..5000, v 0..1000].
        for (i in 1..segments.size) {
            val cur = if (i < segments.size) segments[i] else null
            if (cur != null && lastSrc == cur.source.uri && lastEnd == cur.startMs) {
                lastEnd = cur.endMs
            } else {
                // Rebuilt segments get a new Source, which reads the duration again, and the
                // default transition.
                newList.add(Segment(source = Source(lastSrc), startMs = lastStart, endMs = lastEnd))
                if (cur != null) {
                    lastSrc = cur.source.uri
                    lastStart = cur.startMs
                    lastEnd = cur.endMs
                }
            }
        }
        return SourceComposite(newList)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(segments)
    }

    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(Segment.CREATOR)!!
    )

    companion object CREATOR : Parcelable.Creator<SourceComposite> {
        override fun createFromParcel(parcel: Parcel): SourceComposite {
            return SourceComposite(parcel)
        }

        override fun newArray(size: Int): Array<SourceComposite?> {
            return arrayOfNulls(size)
        }
    }
}
