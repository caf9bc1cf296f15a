/*
 * Keeps this device's push topic subscriptions in step with app state through FirebaseMessaging.
 * The start, visit and effect entry points read the base topic stored last in NotifyPreferences
 * and build today's topic from a prefix and the date. Only when the two differ do they unsubscribe
 * the old topic, subscribe the new one and store it, so repeated calls on one day send nothing.
 * Every subscribe and unsubscribe goes through getLocaleFlavorTopic, which adds a flavor prefix
 * and a language suffix at call time, so stored values never carry them. Effect topics stop once
 * an effect is marked used.
 */
package com.lordevio.core.notify.push

import androidx.annotation.Keep
import app.util.toUpperEnglish
import app.common.core.util.Flavor
import com.lordevio.core.items.Filter
import com.lordevio.core.items.Frame
import com.lordevio.ui.base.data.preferences.NotifyPreferences
import com.lordevio.ui.base.data.preferences.NotifyPreferences.EffectPrefs
import com.lordevio.ui.edit.player.property.FilterProperty
import com.lordevio.ui.edit.player.property.FrameProperty
import com.lordevio.ui.router.Action
import com.google.firebase.messaging.FirebaseMessaging
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Keep
class PushManager(private val pushPreferences: NotifyPreferences) {

    /**
     * Shared by every dated topic, so a topic built today reads like VISIT_dd-MM-yy and changes
     * once per calendar day in the default time zone.
     */
    private val dateFormat = SimpleDateFormat("dd-MM-yy", Locale.ENGLISH)

    /**
     * Drops the stored start topic and empties the key, so the next initStart sees no previous
     * value and subscribes today's START topic again, even on the same day.
     */
    fun cleanStart() {
        val previous = pushPreferences.getStringValue("topic_last_start")
        if (previous.isNotEmpty()) {
            setTopicSubscribed(previous, false)
            pushPreferences.setString("topic_last_start", "")
        }
    }

    /**
     * Walks every EffectPrefs entry: the one whose effect equals the given action is handled as
     * used, and every other entry as not yet used, which gives it a daily try topic.
     */
    fun initEffect(effect: Action) {
        EffectPrefs.values()
            .forEach {
                if (effect == it.effect) {
                    effectUsing(it)
                } else {
                    effectNotUsing(it)
                }
            }
    }

    private fun effectNotUsing(prefs: EffectPrefs) {
        val using = pushPreferences.isEnabled(prefs.keyUsed)
        val previous = pushPreferences.getStringValue(prefs.keyTopic)
        // Once keyUsed is set, this effect never gets a try topic subscribed again from here.
        if (using)
            return
        val topic = getEffectTopic(prefs.effect)
        if (previous.isNotEmpty() && previous != topic) {
            setTopicSubscribed(previous, false)
        }
        // Trace: yesterday's topic is stored and today's differs, so the old one is dropped and
        // the new one is subscribed and stored; later the same day both match and nothing is sent.
        if (previous != topic) {
            setTopicSubscribed(topic, true)
            pushPreferences.setString(prefs.keyTopic, topic)
        }
    }

    private fun effectUsing(prefs: EffectPrefs) {
        val used = pushPreferences.isEnabled(prefs.keyUsed)
        val previous = pushPreferences.getStringValue(prefs.keyTopic)
        // The next call returns here while the flag stays set, so the unsubscribe below does not
        // repeat.
        if (used)
            return
        pushPreferences.markEnabled(prefs.keyUsed)
        if (previous.isNotEmpty()) {
            setTopicSubscribed(previous, false)
            pushPreferences.setString(prefs.keyTopic, "")
        }
    }

    /**
     * The stored value is the base topic PRO_<dd-MM-yy>, the promo topic of users without pro. It
     * is removed and the key cleared when pro is true and a topic is stored; a pro user is never
     * subscribed. Without pro, an earlier day's topic is removed when today's is subscribed.
     */
    fun initPro(pro: Boolean) {
        val previous = pushPreferences.getStringValue("topic_pro")
        if (pro && previous.isNotEmpty()) {
            topicUnsubscribe(previous)
            pushPreferences.setString("topic_pro", "")
        } else if (!pro) {
            val topic = getSimpleDateTopic("PRO")
            if (previous.isNotEmpty() && previous != topic)
                topicUnsubscribe(previous)
            topicSubscribe(topic)
            pushPreferences.setString("topic_pro", topic)
        }
    }

    fun initStart() {
        val topic = getSimpleDateTopic("START")
        val previous = pushPreferences.getStringValue("topic_last_start")
        if (previous.isNotEmpty() && previous != topic) {
            setTopicSubscribed(previous, false)
        }
        // An empty stored value also differs from the topic, so a first call, or one after
        // cleanStart, subscribes and stores today's topic.
        if (previous != topic) {
            setTopicSubscribed(topic, true)
            pushPreferences.setString("topic_last_start", topic)
        }
    }

    fun initTopics() {
        // The flag is cleared before subscribing, so the fixed tool try topics are subscribed only
        // on the first run.
        if (pushPreferences.isTopicPushFirst()) {
            pushPreferences.clearTopicPushFirst()
            topicToolsSubscribe()
        }

        val previous = pushPreferences.getStringValue("topic_last_visit")
        val topic = getSimpleDateTopic("VISIT")

        if (previous.isNotEmpty() && previous != topic) {
            setTopicSubscribed(previous, false)
        }
        if (previous != topic) {
            setTopicSubscribed(topic, true)
            pushPreferences.setString("topic_last_visit", topic)
        }
    }

    /**
     * Builds base topics such as START_dd-MM-yy, using the prefix as given.
     */
    private fun getSimpleDateTopic(action: String): String {
        return action + "_" + dateFormat.format(Date())
    }

    private fun getTopicTryName(name: String): String {
        return "TRY_" + toUpperEnglish(name)
    }

    /**
     * These names must match what topicToolsUnsubscribe builds: TRY_3D for Anaglyph and
     * getTopicTryName for Blur, Glitch, Clock and Rainbow. If they drift apart, the later
     * unsubscribe reaches a different topic.
     */
    private fun topicToolsSubscribe() {
        topicSubscribe("TRY_3D")
        topicSubscribe(getTopicTryName(Filter.Blur.name))
        topicSubscribe(getTopicTryName(Frame.Glitch.name))
        topicSubscribe(getTopicTryName(Frame.Clock.name))
        topicSubscribe(getTopicTryName(Frame.Rainbow.name))
    }

    /**
     * Anaglyph was subscribed under the fixed TRY_3D topic, so that is the one it drops.
     */
    private fun topicToolsUnsubscribe(filter: Filter) {
        if (filter == Filter.Anaglyph)
            topicUnsubscribe("TRY_3D")
        else if (filter == Filter.Blur)
            topicUnsubscribe(getTopicTryName(filter.name))
    }

    private fun topicToolsUnsubscribe(frame: Frame) {
        // Other frames never had a try topic subscribed here, so they are ignored.
        if (frame == Frame.Glitch || frame == Frame.Rainbow || frame == Frame.Clock)
            topicUnsubscribe(getTopicTryName(frame.name))
    }

    /**
     * Every filter and frame key passed in drops its try topic, then initEffect settles the effect
     * topics for the action.
     */
    fun resolveFilters(action: Action, filters: List<FilterProperty>, frames: List<FrameProperty>) {
        filters.forEach { filter ->
            topicToolsUnsubscribe(filter.key)
        }
        frames.forEach { frame ->
            topicToolsUnsubscribe(frame.key)
        }
        initEffect(action)
    }

    private fun getEffectTopic(effect: Action): String {
        return "TRY_" + toUpperEnglish(effect.name) + "_" + dateFormat.format(Date())
    }

    /**
     * Example: with no flavor flag set and a language found in Locales such as DE, the base
     * START_dd-MM-yy becomes START_dd-MM-yy_DE. A language outside the list maps to ALL, and with
     * isSlowMode true the result starts with SLOW_. The flavor checks run in order and the first
     * true one wins.
     */
    private fun getLocaleFlavorTopic(baseTopic: String): String {
        val locale = Locale.getDefault()
        val localeLanguage = toUpperEnglish(locale.language)
        val appLanguage = if (localeLanguage in Locales.names()) localeLanguage else Locales.ALL.name
        val flavor = when {
            Flavor.isSlowMode -> "SLOW_"
            Flavor.isFastMode -> "FAST_"
            Flavor.isMusicMode -> "MUSIC_"
            Flavor.isReverseMode -> "REVERSE_"
            Flavor.isStopMotionMode -> "STOP_"
            else -> ""
        }
        return flavor + baseTopic + "_" + appLanguage
    }


    private fun setTopicSubscribed(topic: String, subscribe: Boolean) {
        if (subscribe)
            topicSubscribe(topic)
        else
            topicUnsubscribe(topic)
    }

    private fun topicUnsubscribe(topic: String) {
        val localizeTopic = getLocaleFlavorTopic(topic)
        FirebaseMessaging.getInstance().unsubscribeFromTopic(localizeTopic)
    }

    private fun topicSubscribe(topic: String) {
        val localizeTopic = getLocaleFlavorTopic(topic)
        FirebaseMessaging.getInstance().subscribeToTopic(localizeTopic)
    }


    @Keep
    enum class Locales {
        /**
         * ALL is the fallback suffix for unlisted languages; names() rebuilds the list on each
         * call.
         */
        EN, DE, ES, FR, HI, IN, IT, JA, KO, PL, PT, RU, TH, TR, VI, ZH, AR, ALL;

        companion object {
            fun names() = values().map { it.name }
        }
    }
}
