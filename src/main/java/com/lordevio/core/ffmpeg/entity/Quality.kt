package com.lordevio.core.ffmpeg.entity

/**
 * Video quality of an export, from best to smallest file.
 */
enum class Quality {
    HIGH,
    MEDIUM,
    LOW
}
