package com.lordevio.core.notify.push

import com.google.firebase.messaging.FirebaseMessaging
import com.lordevio.core.items.Filter
import com.lordevio.core.items.Frame
import com.lordevio.ui.App
import com.lordevio.ui.base.data.preferences.NotifyPreferences
import com.lordevio.ui.edit.player.property.FilterProperty
import com.lordevio.ui.edit.player.property.FrameProperty
import com.lordevio.ui.main.MainActivity
import com.lordevio.ui.router.Action
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PushManagerTest {

    private val today = SimpleDateFormat("dd-MM-yy", Locale.ENGLISH).format(Date())
    private val messaging get() = FirebaseMessaging.getInstance()

    /** The topics the messaging stand-in holds for this app. */
    private fun topics() = messaging.subscribedTopics

    @Test
    fun startSubscribesTodaysVisitAndToolTopics() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val expected = listOf("VISIT_${today}_EN", "TRY_3D_EN", "TRY_BLUR_EN", "TRY_GLITCH_EN", "TRY_CLOCK_EN", "TRY_RAINBOW_EN")
        assertTrue(topics().toString(), topics().containsAll(expected))
        // The tool topics are asked for once per install: one dropped stays dropped on the next visit.
        messaging.unsubscribeFromTopic("TRY_BLUR_EN")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue("TRY_BLUR_EN" !in topics())
    }

    @Test
    fun usedToolsEffectsAndProDropTheirTopics() {
        val push = App.getPushManager()
        push.initTopics()
        // Used tools drop their try topics: the 3D filter (Anaglyph) its fixed TRY_3D one.
        push.resolveFilters(Action.Fast, listOf(FilterProperty(Filter.Anaglyph)), listOf(FrameProperty(Frame.Glitch)))
        assertTrue(topics().none { it == "TRY_3D_EN" || it == "TRY_GLITCH_EN" })
        assertTrue(topics().containsAll(listOf("TRY_BLUR_EN", "TRY_CLOCK_EN")))
        // The effect used drops its try topic for good; the others are offered for today.
        assertTrue("TRY_FAST_${today}_EN" !in topics())
        assertTrue(topics().containsAll(listOf("TRY_SLOW_${today}_EN", "TRY_STOPMOTION_${today}_EN", "TRY_REVERSE_${today}_EN")))
        push.initEffect(Action.Slow)
        push.initEffect(Action.Fast)
        assertTrue(topics().none { it.startsWith("TRY_SLOW_") || it.startsWith("TRY_FAST_") })

        push.initStart()
        assertTrue("START_${today}_EN" in topics())
        push.cleanStart()
        assertTrue("START_${today}_EN" !in topics())

        push.initPro(false)
        assertTrue("PRO_${today}_EN" in topics())
        push.initPro(true)
        // A pro user with no promo topic is not subscribed to one.
        push.initPro(true)
        assertTrue("PRO_${today}_EN" !in topics())

        // Without pro, a new day's promo topic replaces the earlier day's.
        val prefs = NotifyPreferences(RuntimeEnvironment.getApplication().getSharedPreferences("push", 0))
        prefs.setString("topic_pro", "PRO_01-01-20")
        messaging.subscribeToTopic("PRO_01-01-20_EN")
        PushManager(prefs).initPro(false)
        assertTrue(topics().toString(), "PRO_${today}_EN" in topics() && "PRO_01-01-20_EN" !in topics())
    }
}
