/*
 * Classifies frame shape by comparing its sides: for example, 1080x1920 gives VERTICAL and equal
 * sides give SQUARE.
 */
package com.lordevio.core.ffmpeg.entity

enum class Orientation {
    HORIZONTAL,
    VERTICAL,
    SQUARE;

    companion object {
        fun fromDimensions(width: Int, height: Int): Orientation = when {
            width == height -> SQUARE
            height > width -> VERTICAL
            else -> HORIZONTAL
        }
    }

}
