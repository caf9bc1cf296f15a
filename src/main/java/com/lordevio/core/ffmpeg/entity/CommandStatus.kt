/*
 * Lifecycle states of an FfmpegCommand; a new command starts as Preparing.
 */
package com.lordevio.core.ffmpeg.entity

enum class CommandStatus {
    Success,
    Error,
    Processing,
    Preparing
}
