// Stand-in for the device's media store provider (authority "media"), which Robolectric does not have.
// It scans one folder of photos, videos and music into an in-memory SQLite table, reading each file's
// size and duration with Debian's ffprobe, and answers MediaStore queries from that table. The host
// (the start example or a test) registers it with ShadowContentResolver.registerProviderInternal("media", it).
package com.android.providers.media

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Unlike the platform's media provider, which keeps shared storage indexed and takes inserts,
 * updates and deletes, this stub builds its table once, on the first query, from the one folder it
 * is given, and never rescans it. Writes are ignored: insert and getType give null, and delete and
 * update give 0. A query finds only the kind named by the second path segment.
 */
class MediaProvider(private val folder: File) : ContentProvider() {

    private val db: SQLiteDatabase by lazy { scan() }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?,
                       sortOrder: String?): Cursor? {
        val kind = uri.pathSegments.getOrNull(1) ?: return null
        val where = listOfNotNull("kind = ?", selection?.takeIf { it.isNotBlank() }?.let { "($it)" }).joinToString(" AND ")
        val args = arrayOf(kind) + (selectionArgs ?: emptyArray())
        return db.query("files", projection, where, args, null, null, sortOrder)
    }

    private fun scan(): SQLiteDatabase {
        val db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, kind TEXT, _data TEXT, _display_name TEXT, title TEXT," +
                " artist TEXT, mime_type TEXT, width INTEGER, height INTEGER, duration INTEGER, date_added INTEGER," +
                " date_modified INTEGER, _size INTEGER, is_music INTEGER, orientation INTEGER, bucket_display_name TEXT)")
        folder.listFiles()?.sortedBy { it.name }?.forEach { file ->
            val ext = file.extension.lowercase()
            val kind = KINDS.entries.firstOrNull { ext in it.value }?.key ?: return@forEach
            val probe = probe(file)
            db.insert("files", null, ContentValues().apply {
                put("kind", kind)
                put("_data", file.absolutePath)
                put("_display_name", file.name)
                put("title", file.nameWithoutExtension)
                put("artist", "")
                put("mime_type", (if (kind == "images") "image/" else if (kind == "video") "video/" else "audio/") +
                        if (ext == "jpg") "jpeg" else ext)
                put("width", probe.getOrNull(0)?.toIntOrNull() ?: 0)
                put("height", probe.getOrNull(1)?.toIntOrNull() ?: 0)
                put("duration", ((probe.getOrNull(2)?.toDoubleOrNull() ?: 0.0) * 1000).toLong())
                put("date_added", file.lastModified() / 1000)
                put("date_modified", file.lastModified() / 1000)
                put("_size", file.length())
                put("is_music", if (kind == "audio") 1 else 0)
                put("orientation", 0)
                put("bucket_display_name", folder.name)
            })
        }
        return db
    }

    /** width, height and duration in seconds, as ffprobe prints them; empty where it can't tell. */
    private fun probe(file: File): List<String> = try {
        val process = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=width,height:format=duration",
                "-of", "default=noprint_wrappers=1", file.absolutePath).redirectErrorStream(true).start()
        val out = process.inputStream.bufferedReader().readText()
        process.waitFor(20, TimeUnit.SECONDS)
        val values = out.lines().mapNotNull { line -> line.split('=').takeIf { it.size == 2 } }
                .groupBy({ it[0] }, { it[1] })
        listOf(values["width"]?.firstOrNull() ?: "", values["height"]?.firstOrNull() ?: "", values["duration"]?.firstOrNull() ?: "")
    } catch (e: Exception) {
        emptyList()
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    companion object {
        private val KINDS = mapOf(
                "images" to setOf("jpg", "jpeg", "png", "webp", "gif", "bmp"),
                "video" to setOf("mp4", "3gp", "mkv", "webm", "mov"),
                "audio" to setOf("mp3", "m4a", "aac", "ogg", "wav", "flac"))
    }
}
