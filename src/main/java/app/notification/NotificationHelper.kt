package app.notification

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.lordevio.core.notify.receiver.AlarmReceiver
import com.lordevio.ui.base.data.preferences.NotifyPreferences
import com.lordevio.ui.main.MainActivity
import photo.and.video.collage.R

/**
 * Local reminder notifications. One reminder is kept in NotifyPreferences (time, title, text); an
 * alarm wakes AlarmReceiver at its time, and the receiver schedules the next one. A reminder whose
 * time has come is shown when the next one is scheduled or when alarms are rescheduled.
 */
class NotificationHelper(
    private val context: Context,
    private val preferences: NotifyPreferences
) {

    fun scheduleNotification(timeMillis: Long, title: String, text: String) {
        showIfDue()
        preferences.putLong(KEY_TIME, timeMillis)
        preferences.setString(KEY_TITLE, title)
        preferences.setString(KEY_TEXT, text)
    }

    /**
     * Shows a reminder that is due and sets the alarm for the pending one. With none pending, the
     * alarm is set one interval ahead, so that AlarmReceiver starts the chain.
     */
    fun rescheduleAll() {
        showIfDue()
        val time = preferences.getLong(KEY_TIME)
        setAlarm(if (time > 0) time else System.currentTimeMillis() + FIRST_DELAY_MILLIS)
    }

    private fun showIfDue() {
        val time = preferences.getLong(KEY_TIME)
        if (time <= 0 || time > System.currentTimeMillis()) return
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
        private const val FIRST_DELAY_MILLIS = 24 * 60 * 60 * 1000L
    }
}
