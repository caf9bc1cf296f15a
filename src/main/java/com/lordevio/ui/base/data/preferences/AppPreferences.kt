/*
 * Counts launches, active days and processing outcomes, each under an "app_"-prefixed key;
 * recordLaunch drives the launch and day counters, and the two record calls drive the processing
 * ones.
 */
package com.lordevio.ui.base.data.preferences

import android.content.SharedPreferences
import app.log.DayChecker.isDifferentDay
import java.util.Date

class AppPreferences(preferences: SharedPreferences) : BasePreferences(preferences) {
    override val prefix: String = "app_"

    private fun updateActiveDays() {
        val now = System.currentTimeMillis()
        val last = getLong("date_last_launch")

        // A stored 0 means no launch has been recorded yet, so the first launch counts as an
        // active day; the timestamp moves only when a day is counted.
        if (last == 0L || isDifferentDay(Date(last))) {
            putLong("date_last_launch", now)
            increment("count_active_days")
        }
    }

    /**
     * The launch counter goes through the same increment as the failure and success counters.
     */
    fun recordLaunch() {
        increment("count_launches")
        updateActiveDays()
    }

    val launchCount get() = getInt("count_launches")

    fun recordFailure() {
        increment("processing_count_failures")
    }

    fun recordSuccess() {
        increment("processing_count_successes")
    }

    val processingFailures get() = getInt("processing_count_failures")

    val processingSuccesses get() = getInt("processing_count_successes")
}
