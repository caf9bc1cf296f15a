package app.common.core.util

import app.log.CollageConfig

/**
 * The build's edition flags, read as properties. The edition itself is decided by CollageConfig.
 */
object Flavor {
    /** True when the app runs under an instrumentation test (test ad unit). */
    val isRunningTest: Boolean get() = CollageConfig.isRunningTest
    val isSlowMode: Boolean get() = CollageConfig.isSlowMode()
    val isFastMode: Boolean get() = CollageConfig.isFastMode()
    val isMusicMode: Boolean get() = CollageConfig.isMusicMode()
    val isReverseMode: Boolean get() = CollageConfig.isReverseMode()
    val isStopMotionMode: Boolean get() = CollageConfig.isStopMotionMode()
}
