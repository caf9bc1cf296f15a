package app.notification

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import app.common.core.notify.alarm.NotificationFactory
import app.common.core.notify.alarm.NotifyType
import com.lordevio.core.notify.receiver.AlarmReceiver
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.data.preferences.NotifyPreferences
import com.lordevio.ui.main.MainActivity
import photo.and.video.collage.R

/**
 * Local reminder notifications. One reminder is kept in NotifyPreferences (time, title, text); an
 * alarm wakes AlarmReceiver at its time, and the receiver schedules the next one. The pending
 * reminder is shown when its alarm has fired, as the next one is scheduled.
 */
class NotificationHelper(
    private val context: Context,
    private val preferences: NotifyPreferences
) {

    /**
     * Called when the alarm of the pending reminder has fired: that reminder is shown and the given
     * one takes its place. Only one alarm is ever set (the same PendingIntent is replaced), so the
     * pending reminder is due whenever this runs.
     */
    fun scheduleNotification(timeMillis: Long, title: String, text: String) {
        showPending()
        preferences.putLong(KEY_TIME, timeMillis)
        preferences.setString(KEY_TITLE, title)
        preferences.setString(KEY_TEXT, text)
    }

    /**
     * Sets the alarm for the pending reminder (at once when its time has passed, e.g. while the
     * device was off). With none pending (first start), the first reminder is created for one
     * interval ahead, so that its alarm starts the chain.
     */
    fun rescheduleAll() {
        if (preferences.getLong(KEY_TIME) <= 0) {
            val notification = NotificationFactory.createNotification(context.resources)
            scheduleNotification(NotifyType.nextNotificationTimeMillis(), notification.title(), notification.text())
        }
        setAlarm(preferences.getLong(KEY_TIME))
    }

    private fun showPending() {
        if (preferences.getLong(KEY_TIME) <= 0) return
        show(preferences.getStringValue(KEY_TITLE), preferences.getStringValue(KEY_TEXT))
        preferences.putLong(KEY_TIME, 0)
    }

    private fun setAlarm(timeMillis: Long) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        val intent = Intent(context, AlarmReceiver::class.java)
        val pending = PendingIntent.getBroadcast(context, REQUEST_ALARM, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeMillis, pending)
    }

    private fun show(title: String, text: String) {
        if (title.isEmpty() && text.isEmpty()) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.notification_channel_reminders), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        // Opening the reminder offers Pro, as NavigationRouter.handleIntent reads "notify_key".
        val open = Intent(context, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra(EXTRA_NOTIFY, true)
        val contentIntent = PendingIntent.getActivity(context, REQUEST_OPEN, open, PendingIntent.FLAG_UPDATE_CURRENT)
        val icon = context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.ic_dialog_info
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(icon)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .build()
        manager.notify(NOTIFICATION_ID, notification)
        Tracker.localeNotificationSend()
    }

    companion object {
        private const val KEY_TIME = "reminder_time"
        private const val KEY_TITLE = "reminder_title"
        private const val KEY_TEXT = "reminder_text"
        private const val EXTRA_NOTIFY = "notify_key"
        private const val CHANNEL_ID = "reminders"
        private const val NOTIFICATION_ID = 1001
        private const val REQUEST_ALARM = 1002
        private const val REQUEST_OPEN = 1003
    }
}
