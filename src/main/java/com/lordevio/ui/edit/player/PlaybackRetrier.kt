/*
 * Re-prepares the edit player with its last source after playback errors, on the main thread, with
 * a growing delay and at most five restarts. scheduleRetry logs the error, then either marks a
 * retry pending while retries are disabled or posts a restart, replacing any earlier post.
 * enable() replays a pending retry, and a posted restart that fires while disabled becomes pending
 * instead of running. Nothing is scheduled until setSource provides data.
 */
package com.lordevio.ui.edit.player

import android.os.Handler
import android.os.Looper
import app.log.CrashLogger

class PlaybackRetrier(
    val player: EditPlayer
) {
    private var retryEnabled = false
    private var pendingRetry = false
    private var source: SourceComposite? = null
    private val handler = Handler(Looper.getMainLooper())
    var retryCount = 0
        private set
    var retryDelayMs = 500L
        private set

    // Each retry waits 200 ms longer than the previous one.
    private fun backOff() {
        retryCount += 1
        retryDelayMs += 200
    }

    fun scheduleRetry(throwable: Throwable?) {
        throwable?.let { CrashLogger.logException(PlayerException.wrap(it)) }
        // Without a source the call returns without marking anything pending.
        val data = this.source ?: return
        if (!retryEnabled) {
            pendingRetry = true
        } else {
            if (retryCount < 5) {
                // Clears any earlier posted restart so only one is queued at a time.
                handler.removeCallbacksAndMessages(null)
                fun restart() {
                    if (this.retryEnabled) {
                        player.setSource(data)
                        player.prepare()
                        CrashLogger
                            .logMessage("attempt restart : $retryCount, time: $retryDelayMs")
                        backOff()
                    } else {
                        pendingRetry = true
                    }
                }

                // The delay is read when posting and grows after each run, so restarts wait 500,
                // 700, 900, 1100 and 1300 ms, after which retryCount is 5 and nothing more is
                // posted.
                handler.postDelayed(::restart, retryDelayMs)
            }
        }
    }

    fun disable() {
        retryEnabled = false
    }

    fun enable() {
        retryEnabled = true
        if (pendingRetry) {
            pendingRetry = false
            scheduleRetry(null)
        }
    }

    fun setSource(data: SourceComposite?) {
        source = data
    }
}
