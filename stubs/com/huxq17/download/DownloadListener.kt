// Stand-in for the Pump download library's DownloadListener (com.huxq17:pump, not served by any
// registry): receives every state or progress change of any download once enabled.
package com.huxq17.download

import com.huxq17.download.core.DownloadInfo

abstract class DownloadListener {

    open fun onProgress(progress: Int) {}

    open fun onSuccess() {}

    open fun onFailed() {}

    /** The download whose change is being reported; set just before each callback. */
    var downloadInfo: DownloadInfo? = null
        internal set

    fun enable() {
        Pump.addListener(this)
    }

    fun disable() {
        Pump.removeListener(this)
    }
}
