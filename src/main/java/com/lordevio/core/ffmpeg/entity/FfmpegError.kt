/*
 * Pairs known FFmpeg error text with a string resource for display.
 */
package com.lordevio.core.ffmpeg.entity

import photo.and.video.collage.R

enum class FfmpegError(val message: String, val messageRes: Int) {
    MEMORY("No space left on device", R.string.error_memory),
    STOPMEMORY("list.txt: No such file or directory", R.string.error_memory),
    SAVE("No such file or directory", R.string.error_save),
    EXECUTABLE("Is not executable", R.string.error_executable),
    ALREADY("Already running", R.string.error_already),
    UNKNOWN("Unknown", R.string.error_unknown),
    CODEC_SHUT_DOWN("Error. Please shut down apps which use video", R.string.error_shut_down_videos);

    companion object {

        /**
         * Lowercases the message so the hex code matches regardless of case. A null message or any
         * other text maps to UNKNOWN, so this only ever returns CODEC_SHUT_DOWN or UNKNOWN.
         */
        fun fromThrowable(exception: Throwable): FfmpegError {
            return if (exception.message?.toLowerCase()?.contains("0xffffec77") == true) {
                CODEC_SHUT_DOWN
            } else {
                UNKNOWN
            }

        }

    }
}
