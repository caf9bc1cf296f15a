/*
 * Builds ffmpeg arguments that play chosen intervals of one video at other speeds. Intervals are
 * sorted by start and gaps are filled with speed-1 intervals, so the segments cover the whole
 * timeline. Each segment is trimmed, its timestamps are rescaled, and its audio is tempo-adjusted
 * when present. Concat then joins everything into [v] and, with audio, [a]. duration predicts the
 * output length from the same intervals.
 */
package app.ffmpeg.command2

import app.util.VideoMetadata
import com.lordevio.core.ffmpeg.entity.FfmpegCommand
import com.lordevio.core.ffmpeg.entity.Quality
import com.lordevio.ui.edit.player.property.SpeedProperty
import ffmpeg.atempo
import ffmpeg.baseArgs
import ffmpeg.formatTime
import ffmpeg.ptsFactor
import ffmpeg.qualityArgs

class SpeedCommand(
    input: String,
    output: String,
    private val intervals: List<SpeedProperty>,
    private val quality: Quality?
) : TimedJob(input, output) {
    override val duration: Long
        get() {
            // Each interval changes the total by its new length minus its old one. Example:
            // durationMs 10000 with 0.2-0.6 at speed 2 gives 4000 ms shrinking to 2000, so 8000.
            // Gaps keep their length and need no term.
            var duration = durationMs
            intervals.forEach { s ->
                val start = (durationMs * s.startRatio).toLong()
                val lengthInterval = ((durationMs * s.endRatio).toLong() - start)
                val newIntervalLength = (lengthInterval * (1 / s.speedFactor)).toLong()
                duration += (newIntervalLength-lengthInterval)
            }
            return duration
        }

    override val type: FfmpegCommand.CommandType
        get() = FfmpegCommand.CommandType.Speeds


    override fun buildArgs(): Array<String> {
        val containsAudio = VideoMetadata.hasAudio(inputPath)
        val filterGraph = buildFilterGraph(containsAudio)
        return mutableListOf<String>().apply {
            this += "-y"
            this += "-i"
            this += inputPath

            this += baseArgs()
            this += qualityArgs(quality)

            this += "-filter_complex"
            this += filterGraph.split(" ")

            if (containsAudio) {
                this += "-map"
                this += "[v]"
                this += "-map"
                this += "[a]"
            } else {
                this += "-map"
                this += "[v]"
            }

            this += outputPath
        }.toTypedArray()
    }

    private fun buildFilterGraph(containsAudio: Boolean): String {
        val filters = StringBuilder()

        val audio = StringBuilder()
        // The sort and gap filling must come before building labels, because the segment index
        // defines both the v(i+1) and a(i+1) labels and the concat count.
        val sortedIntervals = intervals.sortedWith(SpeedStartComparator)
        val fixedSpeeds = fillSpeedGaps(sortedIntervals)
        fixedSpeeds.forEachIndexed { index, s ->
            val startMs = (durationMs * s.startRatio).toLong()
            val endMs = (durationMs * s.endRatio).toLong()

            val start = startMs.formatTime()
            val end = endMs.formatTime()

            if (containsAudio) {
                // For speed-ups, the audio is resampled to 44.1 kHz and relabelled 1.5 times faster
                // with asetrate, and atempo gets only two thirds of the factor. For example, speed 3
                // gives atempo 2.
                val asetrateVal = if (s.speedFactor > 1f) ",aresample=44100,asetrate=66150" else ""
                val audioMultiplier = if (s.speedFactor > 1f) s.speedFactor * 2 / 3 else s.speedFactor
                audio.append("[0:a]atrim=$start:$end,asetpts=PTS-STARTPTS$asetrateVal${audioMultiplier.atempo()}[a${index + 1}];")
            }

            // Video timestamps are scaled by the inverse of the speed. For example, speed 2 passes
            // 0.5 to ptsFactor, which shortens the segment.
            val factor = 1f / s.speedFactor
            val ptsMultiplier = factor.ptsFactor()

            filters.append("[0:v]trim=$start:$end,setpts=(PTS-STARTPTS)*$ptsMultiplier[v${index + 1}];")
        }

        val count = fixedSpeeds.size
        val concat: String
        // Two speed segments with audio give [v1][a1][v2][a2]concat=n=2:v=1:a=1[v][a]; without
        // audio only the video labels are joined into [v].
        if (containsAudio) {
            var concatParams = ""
            for (i in 0 until count)
                concatParams += "[v${i + 1}][a${i + 1}]"
            concat = "$concatParams${"concat=n=$count:v=1:a=1[v][a]"}"
        } else {
            var concatParams = ""
            for (i in 0 until count)
                concatParams += "[v${i + 1}]"
            concat = "$concatParams${"concat=n=$count:v=1:a=0[v]"}"
        }

        return "$filters$audio$concat"
    }

    /**
     * Orders intervals by startRatio, earliest first.
     */
    object SpeedStartComparator : Comparator<SpeedProperty> {
        override fun compare(a: SpeedProperty, b: SpeedProperty): Int {
            return if (a.startRatio > b.startRatio) 1 else -1
        }
    }

    /**
     * Expects intervals sorted by start. Each gap before an interval, and the tail up to 1,
     * becomes a copy with speed set to 1. Example: a single 0.3-0.6 interval gives 0-0.3, 0.3-0.6
     * and 0.6-1. At least one interval is needed, since result.last() throws on an empty list.
     */
    fun fillSpeedGaps(sortedIntervals: List<SpeedProperty>): List<SpeedProperty> {
        val result = mutableListOf<SpeedProperty>()
        var prevEnd = 0f
        sortedIntervals.forEach { interval ->
            if (interval.startRatio == prevEnd) result.add(interval)
            else {
                val gapInterval = interval.copy()
                gapInterval.endRatio = gapInterval.startRatio
                gapInterval.startRatio = prevEnd
                gapInterval.speed = 1f
                result.add(gapInterval)
                result.add(interval)
            }
            prevEnd = interval.endRatio
        }
        val last = result.last()
        if (last.endRatio != 1f) {
            val gapInterval = last.copy()
            gapInterval.endRatio = 1f
            gapInterval.startRatio = last.endRatio
            gapInterval.speed = 1f
            result.add(gapInterval)
        }

        return result
    }


}
