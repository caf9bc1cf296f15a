/*
 * Adds only the "gift_" prefix on top of the shared preference helpers.
 */
package com.lordevio.ui.base.data.preferences

import android.content.SharedPreferences

class GiftPreferences(preferences: SharedPreferences) : BasePreferences(preferences) {
    override val prefix: String = "gift_"
}
