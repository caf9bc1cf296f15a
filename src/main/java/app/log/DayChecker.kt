/*
 * Compares a date with the current day in the device's default calendar and time zone.
 */
package app.log

import java.util.Calendar
import java.util.Date

object DayChecker {

    private val calendar: Calendar = Calendar.getInstance().apply {
        this[Calendar.YEAR]
    }

    /**
     * Reads today's day, month and year before setting c.time to the given date, because the same
     * Calendar is reused; returns true if any of the three differ.
     */
    fun isDifferentDay(date: Date): Boolean {
        val c = Calendar.getInstance()
        val currentDay = c[Calendar.DAY_OF_MONTH]
        val currentMonth = c[Calendar.MONTH]
        val currentYear = c[Calendar.YEAR]
        c.time = date
        val day = c[Calendar.DAY_OF_MONTH]
        val month = c[Calendar.MONTH]
        val year = c[Calendar.YEAR]
        return currentDay != day || currentMonth != month || currentYear != year
    }
}
