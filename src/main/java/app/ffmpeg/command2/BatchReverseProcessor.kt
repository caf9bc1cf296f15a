package app.ffmpeg.command2

import app.mode.switchmap.Directory
import com.lordevio.core.ffmpeg.entity.FfmpegCommand.CommandType

/**
 * Reverses every part that SegmentProcessor wrote. CommandQueue replaces this job with items when
 * its turn comes: one ReverseSegment job per part, writing a file of the same name to the Reverse
 * folder. Each item reports its progress as a share of this step (segment i of n).
 */
class BatchReverseProcessor : FfmpegJob() {

    override val duration: Long
        get() = 0L

    override val type: CommandType
        get() = CommandType.BatchReverse

    /** Read only once the parts exist, i.e. after SegmentProcessor has run. */
    val items: List<FfmpegJob> by lazy {
        val parts = Directory.Segment.directory().listFiles()
            ?.filter { it.isFile }
            ?.sortedWith(AscendingNameComparator)
            ?: emptyList()
        parts.mapIndexed { index, part ->
            ReverseProcessor(
                part.path,
                java.io.File(Directory.Reverse.directory(), part.name).path,
                CommandType.ReverseSegment
            ).also {
                it.hasStepIndex = true
                it.stepIndex = stepIndex
                it.segmentProgress = index
                it.segmentCount = parts.size - 1
            }
        }
    }

    /** Runs only when there were no parts to reverse; with no arguments ffmpeg fails the step. */
    override fun buildArgs(): Array<String> = emptyArray()
}
