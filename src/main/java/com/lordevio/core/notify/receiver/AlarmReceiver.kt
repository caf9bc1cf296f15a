/*
 * On each alarm broadcast, unless billing reports the user as restricted, builds a notification
 * from resources, schedules it for the next notification time, then has the helper reschedule
 * every alarm.
 */
package com.lordevio.core.notify.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.common.core.notify.alarm.NotificationFactory
import app.common.core.notify.alarm.NotifyType
import com.lordevio.ui.App

class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (App.getBillingManager().isRestricted())
            return
        val notification = NotificationFactory.createNotification(context.resources)
        App.getNotificationHelper().scheduleNotification(NotifyType.nextNotificationTimeMillis(), notification.title(), notification.text())
        App.getNotificationHelper().rescheduleAll()
    }
}
