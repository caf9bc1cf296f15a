package com.lordevio.ui.router

import androidx.annotation.Keep

/**
 * What the user is making. Stored by ordinal in parcelled projects, and the names go into push
 * topics and analytics, so constants are neither renamed nor reordered.
 */
@Keep
enum class Action {
    None, Slow, Fast, SlowFast, StopMotion, Merge, Reverse, Music, Collage
}
