/*
 * Checks TimeFormatter's strings: minutes and seconds padded to two digits, hours only when
 * non-zero, negatives as 00:00, and tenths truncated, so 1299 ms gives 01.2.
 */
package app.log

import org.junit.Assert.assertEquals
import org.junit.Test

class TimeFormatterTest {

    @Test
    fun durationsShowHoursOnlyWhenThereAreAny() {
        assertEquals("01:05", TimeFormatter.formatDuration(65_000))
        assertEquals("1:02:05", TimeFormatter.formatDuration(3_725_000))
        assertEquals("00:00", TimeFormatter.formatDuration(-5))
    }

    @Test
    fun tenthsAreTruncated() {
        assertEquals("01.2", TimeFormatter.formatDurationWithTenths(1_299))
        assertEquals("01:01.0", TimeFormatter.formatDurationWithTenths(61_050))
    }
}
