/*
 * After boot completes, re-registers all notification alarms; any other action, including a null
 * one, is ignored.
 */
package com.lordevio.core.notify.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lordevio.ui.App

class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            App.getNotificationHelper().rescheduleAll()
        }
    }
}
