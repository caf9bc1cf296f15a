package com.lordevio.ui.edit.player

import com.google.android.exoplayer2.f1.i0

internal class PlayerException(message: String) : Exception(message) {
    companion object {
        /**
         * The message holds three i0 fields on one line, then h.c.a.c.e_2.a(e) after a line break.
         */
        fun wrap(e: Throwable): PlayerException {
            val message = buildString {
                append(i0.a).append(" ")
                append(i0.b).append(" ")
                append(i0.d).append("\n ")
                append(h.c.a.c.e_2.a(e))
            }
            return PlayerException(message)
        }
    }
}
