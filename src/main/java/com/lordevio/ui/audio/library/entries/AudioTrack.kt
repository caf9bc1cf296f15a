/*
 * Pairs an AudioEntry with an optional download task and decides where to play it from and what
 * state to show. A local file path is used only once the task has finished; until then, the
 * entry's remote url is the source.
 */
package com.lordevio.ui.audio.library.entries

import com.huxq17.download.core.DownloadInfo

class AudioTrack(
    var task: DownloadInfo? = null,
    val entry: AudioEntry,
    val cached: Boolean = true,
    var path: String? = null)
{
    fun getLocalPath(): String? = task
        ?.takeIf { it.status == DownloadInfo.Status.FINISHED }
        ?.filePath

    fun getSource() = getLocalPath() ?: getRemoteUrl()

    // cached tracks count as finished; otherwise the download status decides
    fun getState(): AudioState {
        // Copied to a local so the smart cast to non-null holds, since the var property could
        // change between checks.
        val task = task
        return when {
            cached -> AudioFinished
            task == null -> AudioIdle
            else -> when (task.status) {
                // Download progress is divided by 100; for example, 40 becomes 0.4.
                DownloadInfo.Status.WAIT, DownloadInfo.Status.RUNNING -> AudioLoading(task.progress / 100f)
                DownloadInfo.Status.FINISHED -> AudioFinished
                else -> AudioIdle
            }
        }
    }

    fun getRemoteUrl() = entry.url
}
