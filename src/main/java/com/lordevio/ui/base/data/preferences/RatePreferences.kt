/*
 * Decides whether a rate prompt may show, keeping its flags and postpone time under "rate_".
 * shouldShowRate returns true only when every check passes; the mark, never-show and postpone
 * calls set the state those checks read.
 */
package com.lordevio.ui.base.data.preferences

import android.content.Context
import android.content.SharedPreferences
import app.util.hasPlayServices
import java.util.concurrent.TimeUnit

open class RatePreferences(
    private val context: Context,
    preferences: SharedPreferences
) : BasePreferences(preferences) {
    override val prefix: String = "rate_"

    private fun isLateShowActive(): Boolean {
        val now = System.currentTimeMillis()
        val lateShow = getLong("date_late_show")

        // Example: postponed at time T, the deadline is T + 86,400,000 ms; three hours later the
        // difference is 75,600,000 > 0, so the prompt stays suppressed, and from T + 24 h it is
        // not.
        return if (lateShow == 0L) {
            false
        } else lateShow - now > 0
    }

    private fun isShowedInLaunch(): Boolean {
        return getBoolean("showed_in_launch")
    }

    private fun isNeverShow(): Boolean {
        return getBoolean("never_show")
    }

    private fun isAppRateable(): Boolean {
        return context.hasPlayServices()
    }

    open fun shouldShowRate(): Boolean {
        return when {
            !isAppRateable() -> false
            isNeverShow() -> false
            isShowedInLaunch() -> false
            isLateShowActive() -> false
            else -> true
        }
    }

    fun markShowedInLaunch() = putBoolean("showed_in_launch", true)
    fun resetShowedInLaunch() = putBoolean("showed_in_launch", false)

    fun setNeverShow() = putBoolean("never_show", true)

    fun postponeLateShow() = putLong(
        "date_late_show",
        System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)
    )
}
