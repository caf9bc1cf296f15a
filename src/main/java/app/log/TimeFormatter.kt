/*
 * Formats millisecond durations as clock strings, clamping negative durations to zero, and maps a
 * per-segment percentage to an overall percentage.
 */
package app.log

import java.util.Locale

object TimeFormatter {

    /**
     * Hours appear only when nonzero: 3,725,000 ms gives 1:02:05, and 65,000 ms gives 01:05.
     */
    fun formatDuration(durationMs: Long): String {
        val duration = if (durationMs < 0) 0L else durationMs
        val seconds = duration / 1000
        val hours = seconds / 3600
        val minutes = seconds / 60 % 60
        val secondsRemainder = seconds % 60
        return if (hours == 0L) {
            String.format(Locale.US, "%02d:%02d", minutes, secondsRemainder)
        } else {
            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secondsRemainder)
        }
    }

    /**
     * Tenths are the leftover milliseconds divided by 100: 65,432 ms gives 01:05.4.
     */
    fun formatDurationWithTenths(durationMs: Long): String {
        val duration = if (durationMs < 0) 0L else durationMs
        val seconds = duration / 1000
        val hours = seconds / 3600
        val minutes = seconds / 60 % 60
        val secondsRemainder = seconds % 60
        val tenths = duration % 1000 / 100
        return if (hours == 0L && minutes == 0L) {
            String.format(Locale.US, "%02d.%01d", secondsRemainder, tenths)
        } else if (hours == 0L) {
            String.format(Locale.US, "%02d:%02d.%01d", minutes, secondsRemainder, tenths)
        } else {
            String.format(Locale.US, "%d:%02d:%02d.%01d", hours, minutes, secondsRemainder, tenths)
        }
    }

    fun padZero(value: Long): String = if (value > 9) value.toString() else "0$value"

    /**
     * Maps a percentage within a 1-based segment index out of count segments to the whole.
     * Example: 50 in segment 2 of 4 gives 25 + 12.5 = 37.5, truncated to 37. With fewer than two
     * segments the value is returned unchanged.
     */
    fun computeSegmentOffset(provided: Int, index: Int, count: Int): Int {
        if (count < 2) return provided
        val step = 100.0 / count
        return ((index - 1) * step + provided / 100.0 * step).toInt()
    }
}
