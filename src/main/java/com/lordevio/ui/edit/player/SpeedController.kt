/*
 * Picks a playback speed from time ranges and applies it to the player.
 */
package com.lordevio.ui.edit.player

import android.content.Context
import com.lordevio.ui.edit.player.property.Property
import com.lordevio.ui.edit.player.property.SpeedProperty

internal class SpeedController(context: Context, private val player: EditPlayer) {

    private var speedProperties: List<Property<*>>? = null

    fun applySpeedAt(time: Float) {
        if (speedProperties == null) return
        var result = 1F
        // The last property whose start..end contains time wins, no match gives speed 1, and a
        // null list leaves speed untouched; every entry must be a SpeedProperty or the cast
        // throws.
        speedProperties?.forEach { p ->
            if (time >= p.start && time <= p.end) {
                result = (p as SpeedProperty).speedFactor
            }
        }
        player.setSpeed(result)
    }

    fun setSpeedProperties(list: List<Property<*>>?) {
        speedProperties = list
    }
}
