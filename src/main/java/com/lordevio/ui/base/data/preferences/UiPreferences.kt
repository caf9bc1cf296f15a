package com.lordevio.ui.base.data.preferences

import android.content.SharedPreferences

open class UiPreferences(preferences: SharedPreferences) : BasePreferences(preferences) {
    override val prefix: String = "ui_"

    fun setShown(key: String) = putBoolean(key, true)
    open fun isNotShown(key: String) = !getBoolean(key)

    /** A tutorial is on while its key has not been marked shown. */
    fun enableTutorial(key: String) = putBoolean(key, false)
    fun disableTutorial(key: String) = setShown(key)

    /**
     * Counters stored under "count_" and "count_end" keys
     */
    private fun getCount(name: String): Int = getInt("count_$name")
    /**
     * Key is "count_end<name>" with no underscore after "end", unlike "count_<name>".
     */
    private fun getCountEnd(name: String) = getInt("count_end$name")
    private fun incrementCount(name: String) = increment("count_$name")
    /**
     * Stores the current count plus one. For example, a count of 2 sets the end value to 3.
     */
    private fun incrementCountEnd(name: String) = putInt("count_end$name", getCount(name) + 1)

    /**
     * Increments the count while it differs from the end value.
     */
    fun incrementIfCountsDiffer(key: String) {
        if (getCount(key) != getCountEnd(key)) {
            incrementCount(key)
        }
    }

    /**
     * With count 2, end 3 and limit 5, this returns true. Once the count equals the end value, it
     * returns false whatever the limit.
     */
    open fun isUnderLimit(key: String, limit: Int): Boolean = with(getCount(key)) {
        this < limit && this != getCountEnd(key)
    }

    fun recordCount(key: String) = incrementCountEnd(key)
}
