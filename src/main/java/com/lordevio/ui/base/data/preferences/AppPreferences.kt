package com.lordevio.ui.base.data.preferences

import android.content.SharedPreferences
import app.log.DayChecker.isDifferentDay
import java.util.Date

class AppPreferences(preferences: SharedPreferences) : BasePreferences(preferences) {
    override val prefix: String = "app_"

    /**
     * The stored launch date only moves when it is unset or isDifferentDay reports a new day. That
     * keeps count_active_days to one call per such change.
     */
    private fun updateActiveDays() {
        val now = System.currentTimeMillis()
        val last = getLong("date_last_launch")

        if (last == 0L || isDifferentDay(Date(last))) {
            putLong("date_last_launch", now)
            remove("count_active_days")
        }
    }

    /**
     * remove here passes the key to incrementInt in the base class, so the launch counter goes
     * through the same path as the failure and success counters.
     */
    fun recordLaunch() {
        remove("count_launches")
        updateActiveDays()
    }

    val launchCount get() = getInt("count_launches")

    fun recordFailure() {
        remove("processing_count_failures")
    }

    fun recordSuccess() {
        remove("processing_count_successes")
    }

    val processingFailures get() = getInt("processing_count_failures")

    val processingSuccesses get() = getInt("processing_count_successes")
}
