/*
 * Polls the player's progress on a Handler while anyone listens. Adding or removing a listener
 * starts or stops a message that, every intervalMs, sends progress to each listener and then posts
 * itself again.
 */
package com.lordevio.ui.edit.player

import android.os.Handler
import android.os.Message

class ProgressUpdater(
    private val videoPlayer: Player<*>,
    private val intervalMs: Long = 40
) : Handler() {

    private var listeners: List<ProgressListener> = listOf()

    private val hasListeners get() = listeners.isNotEmpty()

    private fun stopScheduling() {
        removeMessages(MESSAGE)
    }

    private fun updateSchedule() {
        if (hasListeners) {
            scheduleNext()
        } else {
            stopScheduling()
        }
    }

    private fun scheduleNext() {
        // The hasMessages check keeps a single pending message, so repeated adds do not speed up
        // the ticks.
        if (!hasMessages(MESSAGE)) {
            sendMessageDelayed(obtainMessage(MESSAGE), intervalMs)
        }
    }

    fun addListener(listener: ProgressListener?) {
        if (listener != null && listener !in listeners) {
            // The list is replaced, not mutated, so a listener removed during handleMessage does
            // not disturb the loop over the old list.
            listeners = listeners + listener
        }
        updateSchedule()
    }

    fun removeListener(listener: ProgressListener?) {
        if (listener != null) {
            listeners = listeners - listener
        }
        updateSchedule()
    }

    override fun handleMessage(msg: Message) {
        if (msg.what == MESSAGE) {
            // Until the player is ready, listeners get 0 instead of the player's progress.
            val progress = if (videoPlayer.isReady) videoPlayer.progress else 0F
            listeners.forEach { listener ->
                listener.onProgress(progress)
            }
            updateSchedule()
        }
    }

    interface ProgressListener {
        fun onProgress(progress: Float)
    }

    companion object {
        private const val MESSAGE = 1024
    }
}
