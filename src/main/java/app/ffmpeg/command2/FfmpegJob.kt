/*
 * Base for jobs that turn settings into an ffmpeg command. Subclasses supply duration, type and
 * buildArgs. toCommand calls buildArgs and wraps the arguments with the step and segment counters
 * in an FfmpegCommand whose paths are null at this level. The companion holds shared argument
 * lists plus formatters for filter strings and times.
 */
package app.ffmpeg.command2

import app.log.TimeFormatter
import com.lordevio.core.ffmpeg.entity.FfmpegCommand
import com.lordevio.core.ffmpeg.entity.Quality
import java.util.Locale
import kotlin.math.pow

abstract class FfmpegJob {

    abstract val duration: Long
    abstract val type: FfmpegCommand.CommandType

    /**
     * These counters are copied into the FfmpegCommand that toCommand builds, so set them before
     * calling it.
     */
    var hasStepIndex = false
    var stepIndex: Int = 0
    var segmentProgress: Int = 0
    var segmentCount: Int = 0

    companion object {

        /**
         * Splitting on spaces gives separate argv items, here "-vcodec", "libx264", "-preset" and
         * "ultrafast".
         */
        val videoEncodeArgs = "-vcodec libx264 -preset ultrafast".split(" ")
        private val debugLogArgs = "-loglevel debug".split(" ")
        private val releaseLogArgs = "-loglevel error".split(" ")

        private var qualityOption: String = "-qscale:v"
        /**
         * For -qscale:v a lower value means higher quality, so 1 is best and 31 is lowest.
         */
        val bestQualityArgs = "$qualityOption 1".split(" ")
        val mediumQualityArgs = "$qualityOption 15".split(" ")
        val lowQualityArgs = "$qualityOption 31".split(" ")

        val dropDataArgs = "-dn -sn".split(" ")

        /**
         * Locale.US keeps the decimal separator a dot whatever the device locale. For example, 0.5
         * with 3 digits gives "0.500".
         */
        fun formatDecimal(value: Double, digits: Int): String =
                String.format(Locale.US, "%.${digits}f", value)

        /**
         * Splits a tempo below 0.5 into equal atempo stages whose product is tempo. For example,
         * tempo=0.25 gives count=round(2+0.49)=2 and stage 0.25^(1/2)=0.5, so the result is
         * ",atempo=0.500,atempo=0.500".
         */
        private fun buildTempoChainSlow(tempo: Double): String {
            var count = Math.round((0.5 / tempo) + 0.49).toDouble()
            val stageTempo = tempo.pow(1 / count)
            var filters = ""
            while (count > 0) {
                count--
                filters += ",atempo=${formatDecimal(stageTempo, 3)}"
            }
            return filters
        }

        /**
         * Splits a tempo above 2 into equal stages. For example, tempo=4 gives count=round(2+0.49)=2
         * and stage 2.0. tempo=8 gives count=round(4.49)=4 and stage 8^(1/4)≈1.682.
         */
        private fun buildTempoChainFast(tempo: Double): String {
            var count = Math.round((tempo / 2) + 0.49).toDouble()
            val stageTempo = tempo.pow(1 / count)
            var filters = ""
            while (count > 0) {
                count--
                filters += ",atempo=${formatDecimal(stageTempo, 3)}"
            }
            return filters
        }

        /**
         * A null or any other quality falls back to the best quality arguments.
         */
        fun getArgsForQuality(quality: Quality?): List<String> =
                when (quality) {
                    Quality.HIGH -> bestQualityArgs
                    Quality.MEDIUM -> mediumQualityArgs
                    Quality.LOW -> lowQualityArgs
                    else -> bestQualityArgs
                }

        /**
         * A tempo from 0.5 to 2 uses a single stage. Each result starts with a comma so it appends
         * to an existing audio filter chain. For example, 1.5 gives ",atempo=1.500".
         */
        fun tempoFilter(tempo: Double): String =
                when {
                    tempo < 0.5 -> buildTempoChainSlow(tempo)
                    tempo > 2 -> buildTempoChainFast(tempo)
                    else -> ",atempo=${formatDecimal(tempo, 3)}"
                }

        /**
         * For example, 3723456 ms gives 3723 total seconds, h 1, m 2, s 3 and hs 45. Each part
         * goes through TimeFormatter.padZero.
         */
        fun formatTimeWithHundredths(ms: Long): String {
            val totalSeconds = ms / 1000
            val h = totalSeconds / 3600
            val m = totalSeconds / 60 % 60
            val s = totalSeconds % 60
            val hs = ms % 1000 / 10
            return TimeFormatter.padZero(h) + ":" + TimeFormatter.padZero(m) + ":" + TimeFormatter.padZero(s) + "." + TimeFormatter.padZero(hs)
        }

        /**
         * For example, 2500 ms gives 2 seconds and millis "500". CollageJob uses this for trim
         * bounds.
         */
        fun formatSeconds(ms: Long): String {
            val s = ms / 1000
            val millis = ms % 1000
            return TimeFormatter.padZero(s) + "." + String.format(Locale.US, "%03d", millis)
        }

        /**
         * Like formatSeconds but in hundredths. For example, 2567 ms gives 2 and 56.
         */
        fun formatShortTime(ms: Long): String {
            val s = ms / 1000
            val hs = ms % 1000 / 10
            return TimeFormatter.padZero(s) + "." + TimeFormatter.padZero(hs)
        }

        fun formatTwoDecimals(value: Double): String =
                formatDecimal(value, 2)
    }

    /**
     * TimedJob overrides this to fill in the duration and paths first.
     */
    open fun toCommand() =
            FfmpegCommand(
                    type,
                    buildArgs(),
                    duration,
                    null,
                    null,
                    hasStepIndex,
                    stepIndex,
                    segmentProgress,
                    segmentCount,
                    parent = this
            )

    /**
     * Runs on every toCommand call. CollageJob writes a frame file during this call.
     */
    abstract fun buildArgs(): Array<String>
}
