/*
 * Detects the end of a scroll by sampling the delegate's offset every 200 ms on the handler's
 * thread. start notifies the delegate and schedules a check. Each check either reports that the
 * scroll settled or records the offset and checks again. attach must come before start, because
 * start does nothing without a delegate.
 */
package com.lordevio.ui.edit.widget.scroll

import android.os.Handler
import android.os.Message

/**
 * Polls the delegate's scroll offset and reports when it stops changing.
 */
class ScrollSettleHandler : Handler() {

    private var delegate: ScrollDelegate? = null

    /**
     * Starts at 0 and is kept across runs; each sample is compared against it.
     */
    private var lastOffset: Int = 0

    private fun scheduleCheck() {
        // Any pending check is dropped first, so repeated start calls push the check back instead
        // of stacking checks.
        removeMessages(WHAT_CHECK_SCROLL_STATE)
        if (!hasMessages(WHAT_CHECK_SCROLL_STATE)) {
            sendMessageDelayed(obtainMessage(WHAT_CHECK_SCROLL_STATE), 200)
        }
    }

    fun start() {
        delegate?.let {
            it.onScrollStarted()
            scheduleCheck()
        }
    }

    fun attach(delegate: ScrollDelegate) {
        this.delegate = delegate
    }

    fun detach() {
        this.delegate = null
        // Clearing pending checks means no callback arrives after detach.
        removeMessages(WHAT_CHECK_SCROLL_STATE)
    }

    override fun handleMessage(msg: Message) {
        if (msg.what == WHAT_CHECK_SCROLL_STATE) {
            delegate?.let {
                val newOffset = it.scrollOffset
                // Two equal samples 200 ms apart count as settled. For example, 0 then 120
                // reschedules the check, and 120 then 120 calls onScrollSettled.
                if (lastOffset == newOffset) {
                    it.onScrollSettled()
                    removeMessages(WHAT_CHECK_SCROLL_STATE)
                } else {
                    lastOffset = newOffset
                    scheduleCheck()
                }
            }
        }
    }

    companion object {
        const val WHAT_CHECK_SCROLL_STATE = 1024
    }

    interface ScrollDelegate {
        val scrollOffset: Int

        fun onScrollStarted()

        fun onScrollSettled()
    }
}
