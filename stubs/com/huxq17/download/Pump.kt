// Stand-in for the Pump download library's facade (com.huxq17:pump, not served by any registry).
// Real HTTP downloads through OkHttp on a small thread pool, resumable with a Range request,
// with the members this project calls: newRequest(url)...submit(), pause(id), resume(id),
// getDownloadInfoById(id), listeners. Files go to setDownloadDir(), else, like the library, to the app's own
// download folder (its external files, else internal files).
package com.huxq17.download

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import com.huxq17.download.core.DownloadInfo
import com.huxq17.download.core.DownloadInfo.Status
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

object Pump {

    private val infos = ConcurrentHashMap<String, DownloadInfo>()
    private val tasks = ConcurrentHashMap<String, Future<*>>()
    private val listeners = CopyOnWriteArrayList<DownloadListener>()
    private val executor: ExecutorService = Executors.newFixedThreadPool(3)
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    var client: OkHttpClient = OkHttpClient()

    private var downloadDir: File? = null

    @JvmStatic
    fun setDownloadDir(dir: File) {
        downloadDir = dir
    }

    @JvmStatic
    fun newRequest(url: String): DownloadGenerator = DownloadGenerator(url)

    @JvmStatic
    fun getDownloadInfoById(id: String): DownloadInfo? = infos[id]

    @JvmStatic
    fun pause(id: String) {
        tasks.remove(id)?.cancel(true)
        infos[id]?.let {
            if (it.status == Status.RUNNING || it.status == Status.WAIT) {
                it.status = Status.PAUSED
                notify(it)
            }
        }
    }

    @JvmStatic
    fun stop(id: String) {
        tasks.remove(id)?.cancel(true)
        infos[id]?.let {
            if (!it.isFinished) {
                it.status = Status.STOPPED
                notify(it)
            }
        }
    }

    @JvmStatic
    fun resume(id: String) {
        val info = infos[id] ?: return
        if (info.status == Status.PAUSED || info.status == Status.STOPPED || info.status == Status.FAILED) {
            start(info, breakPoint = true)
        }
    }

    internal fun addListener(listener: DownloadListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    internal fun removeListener(listener: DownloadListener) {
        listeners.remove(listener)
    }

    class DownloadGenerator internal constructor(private val url: String) {
        private var id: String = url
        private var filePath: String? = null
        private var breakPoint = true
        private var force = false

        fun setId(id: String) = apply { this.id = id }

        fun setFilePath(path: String) = apply { this.filePath = path }

        fun forceReDownload(force: Boolean) = apply { this.force = force }

        /** Always starts from byte 0 instead of continuing a partial file. */
        fun disableBreakPointDownload() = apply { breakPoint = false }

        fun submit() {
            val existing = infos[id]
            if (existing != null && !force && (existing.status == Status.RUNNING || existing.status == Status.WAIT)) return
            if (existing != null && !force && existing.isFinished && File(existing.filePath).exists()) {
                notify(existing)
                return
            }
            val path = filePath ?: File(downloadDir ?: appDownloadDir(), fileNameOf(url)).absolutePath
            val info = DownloadInfo(id, url, path)
            infos[id] = info
            start(info, breakPoint && !force)
        }
    }

    /** The running app's download folder; the library learns the app's context when the app starts. */
    private fun appDownloadDir(): File = try {
        val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
        app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: File(app.filesDir, Environment.DIRECTORY_DOWNLOADS)
    } catch (e: Exception) {
        File(System.getProperty("java.io.tmpdir") ?: "/tmp")
    }

    private fun fileNameOf(url: String): String {
        val name = URLDecoder.decode(url.substringBefore('?').substringAfterLast('/'), "UTF-8")
        val safe = name.replace(Regex("[^A-Za-z0-9._-]"), "_")
        return if (safe.isEmpty()) "download_" + url.hashCode().toUInt() else url.hashCode().toUInt().toString() + "_" + safe
    }

    private fun start(info: DownloadInfo, breakPoint: Boolean) {
        info.status = Status.WAIT
        notify(info)
        tasks[info.id] = executor.submit { download(info, breakPoint) }
    }

    private fun download(info: DownloadInfo, breakPoint: Boolean) {
        val file = File(info.filePath)
        val part = File(info.filePath + ".part")
        try {
            file.parentFile?.mkdirs()
            val offset = if (breakPoint && part.exists()) part.length() else 0L
            if (!breakPoint) part.delete()
            val request = Request.Builder().url(info.url).apply {
                if (offset > 0) header("Range", "bytes=$offset-")
            }.build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP " + response.code())
                val body = response.body() ?: throw IOException("Empty body")
                val append = offset > 0 && response.code() == 206
                var done = if (append) offset else 0L
                val length = body.contentLength().let { if (it >= 0) it + done else -1L }
                info.contentLength = length
                info.status = Status.RUNNING
                notify(info)
                FileOutputStream(part, append).use { out ->
                    val input = body.byteStream()
                    val buffer = ByteArray(16 * 1024)
                    var lastPercent = -1
                    while (true) {
                        if (Thread.currentThread().isInterrupted || info.status != Status.RUNNING) return
                        val read = input.read(buffer)
                        if (read < 0) break
                        out.write(buffer, 0, read)
                        done += read
                        info.completedSize = done
                        if (length > 0) {
                            val percent = (done * 100 / length).toInt()
                            if (percent != lastPercent) {
                                lastPercent = percent
                                info.progress = percent
                                notify(info)
                            }
                        }
                    }
                }
            }
            if (file.exists()) file.delete()
            if (!part.renameTo(file)) throw IOException("Cannot move " + part + " to " + file)
            info.progress = 100
            info.status = Status.FINISHED
        } catch (e: Exception) {
            if (info.status == Status.RUNNING || info.status == Status.WAIT) {
                info.status = if (Thread.currentThread().isInterrupted) Status.PAUSED else Status.FAILED
            }
        } finally {
            tasks.remove(info.id)
        }
        notify(info)
    }

    private fun notify(info: DownloadInfo) {
        val status = info.status
        val progress = info.progress
        val post = Runnable {
            listeners.forEach { listener ->
                listener.downloadInfo = info
                when (status) {
                    Status.FINISHED -> listener.onSuccess()
                    Status.FAILED -> listener.onFailed()
                    else -> listener.onProgress(progress)
                }
            }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) post.run() else mainHandler.post(post)
    }
}
