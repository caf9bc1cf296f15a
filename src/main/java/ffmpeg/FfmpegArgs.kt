package ffmpeg

import app.ffmpeg.command2.FfmpegJob
import com.lordevio.core.ffmpeg.entity.Quality

/**
 * Argument pieces shared by the ffmpeg jobs; they hand on to what FfmpegJob holds.
 */
fun baseArgs(): List<String> = FfmpegJob.videoEncodeArgs

fun qualityArgs(quality: Quality?): List<String> = FfmpegJob.getArgsForQuality(quality)

/** Seconds with hundredths as ffmpeg's trim takes them, e.g. 65430 ms gives "65.43". */
fun Long.formatTime(): String = FfmpegJob.formatShortTime(this)

/** The atempo chain for this tempo, starting with a comma so it can be appended to a filter chain. */
fun Float.atempo(): String = FfmpegJob.tempoFilter(toDouble())

/** A setpts multiplier, e.g. 0.5f gives "0.50". */
fun Float.ptsFactor(): String = FfmpegJob.formatTwoDecimals(toDouble())
