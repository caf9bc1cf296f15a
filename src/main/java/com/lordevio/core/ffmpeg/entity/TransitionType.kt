/*
 * Named transition styles between clips, with NONE and DEFAULT as separate values beside the
 * effects.
 */
package com.lordevio.core.ffmpeg.entity

enum class TransitionType {
    NONE,
    DEFAULT,
    FADE,
    FADEBLACK,
    SLIDELEFT,
    SLIDERIGHT,
    SLIDEUP,
    SLIDEDOWN,
    SMOOTHLEFT,
    SMOOTHRIGHT,
    SMOOTHUP,
    SMOOTHDOWN,
    CIRCLECLOSE,
    CIRCLEOPEN,
    DISSOLVE,
    VUSLICE,
    VDSLICE
}
