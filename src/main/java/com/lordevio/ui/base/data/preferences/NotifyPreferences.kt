/*
 * Keeps push-notification state under the "push_" prefix, but reads topic time and the topic-set
 * flag straight from prefs without it. Also holds generic string and flag storage by key, and an
 * enum tying each effect Action to its used and topic key names.
 */
package com.lordevio.ui.base.data.preferences

import android.content.SharedPreferences
import androidx.annotation.Keep
import com.lordevio.ui.router.Action

/**
 * Stores push notification state
 */
class NotifyPreferences(preferences: SharedPreferences) : BasePreferences(preferences) {
    override val prefix: String = "push_"

    /**
     * Topic time, stored without prefix
     */
    fun getTopicTime() = prefs.getLong("topic_time", 0L)
    fun setTopicTime(time: Long) = prefs.edit().putLong("topic_time", time).apply()

    /**
     * Defaults to true when the key is absent; this class has no setter for it.
     */
    fun isTopicSet() = prefs.getBoolean("topic_set", true)
    fun isTopicPushFirst() = getBoolean("topic_push_first", true)
    fun clearTopicPushFirst() = putBoolean("topic_push_first", false)

    /**
     * Key / Value storage
     */
    fun getStringValue(key: String) = getString(key, "")
    fun setString(key: String, value: String) = putString(key, value)

    fun isEnabled(key: String) = getBoolean(key)
    fun markEnabled(key: String) = putBoolean(key, true)

    @Keep
    enum class EffectPrefs(
        val keyUsed: String,
        val keyTopic: String,
        val effect: Action
    ) {
        FAST("effect_fast_used", "topic_fast_topic", Action.Fast),
        SLOW("effect_slow_used", "topic_slow_topic", Action.Slow),
        STOP("effect_stop_used", "topic_stop_topic", Action.StopMotion),
        REVERSE("effect_reverse_used", "topic_reverse_topic", Action.Reverse)
    }
}
