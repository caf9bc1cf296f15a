/*
 * Random ids that are never negative, because masking with Long.MAX_VALUE clears the sign bit.
 */
package com.lordevio.core.ffmpeg.entity

import java.util.UUID

object IdGenerator {

    fun nextId(): Long {
        val uuid = UUID.randomUUID()
        return uuid.mostSignificantBits and Long.MAX_VALUE
    }

}
