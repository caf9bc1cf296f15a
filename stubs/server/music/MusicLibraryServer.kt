// Replacement for the music library server (which can't be had): a small HTTP server on 127.0.0.1 over a folder.
// Each sub-folder is a pack (its name is the pack's title key), each audio file in it a track ("Artist - Title.ext"
// gives artist and title; a cover.png/cover.jpg is the pack's artwork). GET audio/library answers the JSON that
// AudioApi reads ({"all_tracks": [...], "packs": [...]}), built from the folder at each request; GET files/<pack>/<file>
// serves the files, with byte ranges for resumed downloads. Durations are read with ffprobe.
// Run: MusicLibraryServer(folder, port).start(), or its main(folder, [port]).
package server.music

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.RandomAccessFile
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Binds to the loopback address (port 0 picks a free port, which baseUrl then reports) and handles
 * requests on four pooled threads, closing each exchange after its handler runs. Library ids are
 * numbered from 1 in sorted pack-then-file order, so adding a file shifts the ids after it. A file
 * name without " - " takes the pack name as its artist, and pack colours cycle through five. A
 * file request must resolve to a file inside the folder or it gets 404. A Range header gets 206
 * with Content-Range, with the range end clamped to the file.
 */
class MusicLibraryServer(private val folder: File, port: Int = 0) {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The base URL the app's `music_library_base_url` setting takes. */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.executor = Executors.newFixedThreadPool(4)
        server.createContext("/audio/library") { exchange -> answer(exchange) { answerLibrary(it) } }
        server.createContext("/files/") { exchange -> answer(exchange) { answerFile(it) } }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange, block: (HttpExchange) -> Unit) = try {
        block(exchange)
    } finally {
        exchange.close()
    }

    private fun answerLibrary(exchange: HttpExchange) {
        val tracks = arrayListOf<Map<String, Any?>>()
        val packs = arrayListOf<Map<String, Any?>>()
        folder.listFiles { file -> file.isDirectory }.orEmpty().sortedBy { it.name }.forEachIndexed { index, pack ->
            val cover = listOf("cover.png", "cover.jpg").map { File(pack, it) }.firstOrNull { it.isFile }
            val ids = arrayListOf<Int>()
            pack.listFiles { file -> file.isFile && file.extension.lowercase() in AUDIO }.orEmpty().sortedBy { it.name }
                    .forEachIndexed { order, file ->
                        val id = tracks.size + 1
                        val name = file.nameWithoutExtension.split(" - ", limit = 2)
                        tracks.add(mapOf("id" to id, "order" to order, "duration" to duration(file),
                                "artist" to if (name.size == 2) name[0] else pack.name, "title" to name.last(),
                                "url" to urlOf(pack, file), "artwork" to cover?.let { urlOf(pack, it) }))
                        ids.add(id)
                    }
            packs.add(mapOf("id" to index + 1, "title_key" to pack.name, "color" to COLORS[index % COLORS.size],
                    "tracks" to ids))
        }
        val json = Gson().toJson(mapOf("all_tracks" to tracks, "packs" to packs)).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, json.size.toLong())
        exchange.responseBody.write(json)
    }

    private fun answerFile(exchange: HttpExchange) {
        val path = URLDecoder.decode(exchange.requestURI.rawPath.removePrefix("/files/"), "UTF-8")
        val file = File(folder, path)
        if (!file.isFile || !file.canonicalPath.startsWith(folder.canonicalPath + File.separator)) {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        val length = file.length()
        val range = exchange.requestHeaders.getFirst("Range")?.let { Regex("bytes=(\\d+)-(\\d*)").find(it) }
        val start = range?.groupValues?.get(1)?.toLong()?.coerceAtMost(length) ?: 0L
        val end = range?.groupValues?.get(2)?.toLongOrNull()?.coerceAtMost(length - 1) ?: (length - 1)
        exchange.responseHeaders.add("Content-Type", MIME[file.extension.lowercase()] ?: "application/octet-stream")
        exchange.responseHeaders.add("Accept-Ranges", "bytes")
        if (range != null) exchange.responseHeaders.add("Content-Range", "bytes $start-$end/$length")
        val count = (end - start + 1).coerceAtLeast(0)
        exchange.sendResponseHeaders(if (range != null) 206 else 200, if (count == 0L) -1 else count)
        RandomAccessFile(file, "r").use { input ->
            input.seek(start)
            val buffer = ByteArray(16 * 1024)
            var left = count
            while (left > 0) {
                val read = input.read(buffer, 0, minOf(buffer.size.toLong(), left).toInt())
                if (read < 0) break
                exchange.responseBody.write(buffer, 0, read)
                left -= read
            }
        }
    }

    private fun urlOf(pack: File, file: File) =
            baseUrl + "files/" + URI(null, null, pack.name + "/" + file.name, null).rawPath

    /** Seconds, as the JSON gives them; 0 when ffprobe can't read the file. */
    private fun duration(file: File): Double = try {
        val process = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=noprint_wrappers=1:nokey=1", file.path).start()
        val out = process.inputStream.bufferedReader().readText()
        process.waitFor(20, TimeUnit.SECONDS)
        out.trim().toDoubleOrNull() ?: 0.0
    } catch (e: Exception) {
        0.0
    }

    private companion object {
        val AUDIO = setOf("mp3", "m4a", "aac", "wav", "ogg")
        val MIME = mapOf("mp3" to "audio/mpeg", "m4a" to "audio/mp4", "aac" to "audio/aac", "wav" to "audio/wav",
                "ogg" to "audio/ogg", "png" to "image/png", "jpg" to "image/jpeg")
        val COLORS = listOf("#3897F1", "#70C04F", "#ED4A57", "#FF8C2F", "#9C27B0")
    }
}

fun main(args: Array<String>) {
    val server = MusicLibraryServer(File(args[0]), args.getOrNull(1)?.toInt() ?: 8089).start()
    println("Music library at " + server.baseUrl)
}
