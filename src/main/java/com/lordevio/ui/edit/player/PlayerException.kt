package com.lordevio.ui.edit.player

import app.util.stackToString
import com.google.android.exoplayer2.util.Util

internal class PlayerException(message: String) : Exception(message) {
    companion object {
        /**
         * The message holds SDK level, device and model on one line, then the stack trace after a line break.
         */
        fun wrap(e: Throwable): PlayerException {
            val message = buildString {
                append(Util.SDK_INT).append(" ")
                append(Util.DEVICE).append(" ")
                append(Util.MODEL).append("\n ")
                append(e.stackToString())
            }
            return PlayerException(message)
        }
    }
}
