/*
 * Drives the daily reminder through Robolectric's alarm and notification shadows. Starting
 * MainActivity leaves one RTC_WAKEUP alarm about a day ahead. Firing its PendingIntent posts a
 * notification whose title and text share an index in two string arrays, and it sets the next
 * alarm. Tapping the notification reopens MainActivity, which starts the Pro screen with the
 * notification source. A boot broadcast sets the same alarm again, and once Pro is purchased,
 * firing the alarm posts nothing.
 */
package app.notification

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.lordevio.ui.App
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.billing.BillingSkus
import com.lordevio.ui.main.MainActivity
import com.lordevio.ui.subscription.SubscriptionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm
import org.robolectric.shadows.ShadowLog
import photo.and.video.collage.R
import java.util.concurrent.TimeUnit
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class NotificationHelperTest {

    private val app = RuntimeEnvironment.getApplication()
    private val alarmManager = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    private val alarms = shadowOf(alarmManager)
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * The check allows a minute either side of now plus 24 hours, because the alarm time was
     * computed from the clock at the moment it was set.
     */
    private fun assertDueInADay(alarm: ScheduledAlarm) =
        assertTrue(abs(alarm.triggerAtTime - System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)) < 60_000)

    private fun fire(alarm: ScheduledAlarm) {
        alarm.operation!!.send()
        // Idling the main looper runs the broadcast that the PendingIntent delivers before the
        // assertions look for its effects.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun startSetsAlarmWhoseReminderOpensProOffer() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val first = alarms.scheduledAlarms.single()
        assertEquals(AlarmManager.RTC_WAKEUP, first.type)
        assertDueInADay(first)

        fire(first)
        val posted = notifications.allNotifications.single()
        val titles = app.resources.getStringArray(R.array.notify_titles)
        val texts = app.resources.getStringArray(R.array.notify_texts)
        val title = posted.extras.getString("android.title")
        // The text must sit at the title's index in notify_texts, so both come from one pair. An
        // unknown title gives index -1, and the lookup throws.
        assertEquals(texts[titles.indexOf(title)], posted.extras.getString("android.text"))
        // The next reminder is set a day ahead.
        assertDueInADay(alarms.scheduledAlarms.single())

        // savedIntent is the Intent wrapped in the notification's content PendingIntent; launching
        // MainActivity with it stands for a tap.
        val tap = shadowOf(posted.contentIntent).savedIntent
        val opened = Robolectric.buildActivity(MainActivity::class.java, tap).setup().get()
        val offer = shadowOf(opened).nextStartedActivity
        assertEquals(SubscriptionActivity::class.java.name, offer.component!!.className)
        // The Pro screen's tracker_data bundle must decode to the notification source.
        assertEquals(Tracker.ProSource.LOCALE_NOTIFICATION, Tracker.ProSource.fromBundle(offer.getBundleExtra("tracker_data")))
        val events = ShadowLog.getLogsForTag("MyTracker").map { it.msg }
        // Both the send and the open events must appear among the MyTracker log lines.
        assertTrue(events.containsAll(listOf("locale notification send", "locale notification open")))
    }

    @Test
    fun bootReschedulesAndProGetsNoReminder() {
        // No activity is started in this test, so this alarm was already scheduled when the
        // application started.
        val first = alarms.scheduledAlarms.single()
        // A reboot drops the alarm; BOOT_COMPLETED sets it again for the same reminder.
        alarmManager.cancel(first.operation)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        // The trigger time is unchanged, so rescheduling keeps the stored time rather than
        // counting a new day from now.
        assertEquals(first.triggerAtTime, alarms.scheduledAlarms.single().triggerAtTime)

        // Marking the first default Pro SKU as purchased must keep the fired alarm from posting
        // anything.
        App.getBillingManager().setPurchased(BillingSkus.defaultPro.skus[0])
        fire(alarms.scheduledAlarms.single())
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
