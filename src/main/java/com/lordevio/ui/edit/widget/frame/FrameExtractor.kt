package com.lordevio.ui.edit.widget.frame

import android.content.Context
import com.lordevio.ui.base.util.dimenInt
import com.lordevio.ui.edit.player.SourceComposite
import photo.and.video.collage.R
import kotlin.math.max

/**
 * Lays a composite out as frame tiles. A full tile of edit_frame_size stands for one step of
 * time; a segment's last, shorter step gets a narrower tile. With [segmentSpacing] the segments
 * are set apart by edit_frame_spacing.
 */
class FrameExtractor(context: Context, private val segmentSpacing: Boolean) {

    private val frameSize = context.dimenInt(R.dimen.edit_frame_size)
    private val spacing = if (segmentSpacing) context.dimenInt(R.dimen.edit_frame_spacing) else 0

    /**
     * One tile per [stepMs] of each segment, at least one per segment; the last tile of each
     * segment is marked isLast. Tiles can be removed only when there is more than one segment.
     */
    fun extractFrames(sourceComposite: SourceComposite, stepMs: Long = 2000L): List<FrameModel> {
        val frames = mutableListOf<FrameModel>()
        val segments = sourceComposite.segments
        val removable = segments.size > 1
        var compositeMs = 0L
        var left = 0
        segments.forEachIndexed { index, segment ->
            var sourceMs = segment.startMs
            do {
                val endMs = minOf(sourceMs + stepMs, segment.endMs)
                val isLast = endMs >= segment.endMs
                val gap = if (isLast && index < segments.lastIndex) spacing else 0
                val tileWidth = max(1, (frameSize * (endMs - sourceMs) / stepMs).toInt())
                val duration = max(0L, endMs - sourceMs)
                frames += FrameModel(
                    source = segment.source.uri,
                    frameTimeMicros = sourceMs * 1000,
                    startMs = compositeMs,
                    endMs = compositeMs + duration,
                    left = left,
                    width = tileWidth + gap,
                    height = frameSize,
                    spacing = gap,
                    isLast = isLast,
                    isSegment = false,
                    isRemovable = removable
                )
                compositeMs += duration
                left += tileWidth + gap
                sourceMs = endMs
            } while (!isLast)
        }
        return frames
    }

    /**
     * One square tile per segment, showing the segment's first frame.
     */
    fun extractSectors(sourceComposite: SourceComposite): List<FrameModel> {
        val segments = sourceComposite.segments
        var compositeMs = 0L
        var left = 0
        return segments.mapIndexed { index, segment ->
            val gap = if (index < segments.lastIndex) spacing else 0
            FrameModel(
                source = segment.source.uri,
                frameTimeMicros = segment.startMs * 1000,
                startMs = compositeMs,
                endMs = compositeMs + segment.durationMs,
                left = left,
                width = frameSize + gap,
                height = frameSize,
                spacing = gap,
                isLast = true,
                isSegment = true,
                isRemovable = segments.size > 1
            ).also {
                compositeMs += segment.durationMs
                left += frameSize + gap
            }
        }
    }
}
