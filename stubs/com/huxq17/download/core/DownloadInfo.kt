// Stand-in for the Pump download library's DownloadInfo (com.huxq17:pump, not served by any
// registry). Holds the state of one download: id (its url), target file, status and progress.
package com.huxq17.download.core

class DownloadInfo internal constructor(
    val id: String,
    val url: String,
    val filePath: String
) {
    enum class Status { WAIT, RUNNING, PAUSED, STOPPED, FAILED, FINISHED }

    @Volatile
    var status: Status = Status.WAIT
        internal set

    /** Percent, 0..100. */
    @Volatile
    var progress: Int = 0
        internal set

    @Volatile
    var completedSize: Long = 0
        internal set

    @Volatile
    var contentLength: Long = -1
        internal set

    val isFinished: Boolean
        get() = status == Status.FINISHED
}
