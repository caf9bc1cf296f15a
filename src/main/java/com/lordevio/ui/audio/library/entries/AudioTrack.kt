package com.lordevio.ui.audio.library.entries

class AudioTrack(
    var task: com.huxq17.download.h.c? = null,
    val entry: AudioEntry,
    val cached: Boolean = true,
    var path: String? = null)
{
    /**
     * This is null until the task reaches FINISHED, so getSource falls back to the remote URL.
     */
    fun getLocalPath(): String? = task
        ?.takeIf { it.d() == com.huxq17.download.h.c.a.FINISHED }
        ?.a()

    fun getSource() = getLocalPath() ?: getRemoteUrl()

    // cached tracks count as finished; otherwise the download status decides
    fun getState(): AudioState {
        val task = task
        return when {
            // cached is checked first, so it wins even when a task is still attached.
            cached -> AudioFinished
            task == null -> AudioIdle
            else -> when (task.d()) {
                // The value is divided by 100, so 50 becomes 0.5f.
                com.huxq17.download.h.c.a.WAIT, com.huxq17.download.h.c.a.RUNNING -> AudioLoading(task.c() / 100f)
                com.huxq17.download.h.c.a.FINISHED -> AudioFinished
                else -> AudioIdle
            }
        }
    }

    fun getRemoteUrl() = entry.url
}
