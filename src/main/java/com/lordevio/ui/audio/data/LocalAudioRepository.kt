/*
 * Queries the media store for music. tracks() wraps load() in Observable.fromCallable, so the
 * query runs on subscription, on whatever scheduler the caller applies. load() builds the
 * selection, reads each row into an AudioEntry and wraps it in an AudioTrack that keeps the file
 * path.
 */
package com.lordevio.ui.audio.data

import android.content.Context
import android.provider.MediaStore
import com.lordevio.ui.audio.library.entries.AudioEntry
import com.lordevio.ui.audio.library.entries.AudioTrack
import io.reactivex.Observable

/**
 * The device's music from the media store. Each track is local (cached), and its entry url is the
 * file path.
 */
class LocalAudioRepository(private val context: Context) {

    fun tracks(query: String?): Observable<List<AudioTrack>> = Observable.fromCallable { load(query) }

    private fun load(query: String?): List<AudioTrack> {
        val projection = arrayOf(
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA
        )
        val selection = StringBuilder(MediaStore.Audio.Media.IS_MUSIC + " != 0")
        val args = arrayListOf<String>()
        // A null or blank query keeps only the music filter. Otherwise a query like "rock" becomes
        // "%rock%", bound twice so it matches either the title or the artist.
        if (!query.isNullOrBlank()) {
            selection.append(" AND (" + MediaStore.Audio.Media.TITLE + " LIKE ? OR " +
                    MediaStore.Audio.Media.ARTIST + " LIKE ?)")
            args.add("%" + query.trim() + "%")
            args.add("%" + query.trim() + "%")
        }
        val result = arrayListOf<AudioTrack>()
        // Rows are sorted by title ascending, and a null cursor leaves the result empty.
        context.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                selection.toString(), args.toTypedArray(), MediaStore.Audio.Media.TITLE + " ASC")?.use { cursor ->
            val id = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)
            val artist = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)
            val title = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)
            val duration = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)
            val data = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)
            while (cursor.moveToNext()) {
                // Rows without a file path are skipped, since the path serves as both the entry
                // url and the track path.
                val path = cursor.getString(data) ?: continue
                // The duration is read in milliseconds and divided into seconds, so 215000 becomes
                // 215.0. A missing artist becomes an empty string, and a missing title falls back
                // to the file name after the last slash.
                val entry = AudioEntry(
                        cursor.getString(artist) ?: "",
                        cursor.getLong(duration) / 1000.0,
                        cursor.getInt(id),
                        null,
                        cursor.getString(title) ?: path.substringAfterLast('/'),
                        path,
                        null
                )
                result.add(AudioTrack(entry = entry, cached = true, path = path))
            }
        }
        return result
    }
}
