package app.common.core.notify.alarm

import java.util.concurrent.TimeUnit

/**
 * When the local promo notifications come: one a day, at the time of day the last one came.
 */
object NotifyType {
    private val INTERVAL_MILLIS = TimeUnit.DAYS.toMillis(1)

    fun nextNotificationTimeMillis(): Long = System.currentTimeMillis() + INTERVAL_MILLIS
}
