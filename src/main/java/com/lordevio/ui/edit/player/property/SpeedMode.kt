/*
 * A two-value choice between a fast and a slow speed.
 */
package com.lordevio.ui.edit.player.property

enum class SpeedMode {
    Fast, Slow
}
