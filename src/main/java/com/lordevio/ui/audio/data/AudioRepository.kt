package com.lordevio.ui.audio.data

import android.os.Build
import com.huxq17.download.Pump
import com.lordevio.ui.audio.library.entries.AudioCollection
import com.lordevio.ui.audio.library.entries.AudioLibrary
import com.lordevio.ui.audio.library.entries.AudioTrack
import io.reactivex.Observable

/**
 * Remote music packs. Each pack's track ids are resolved against the library's track list; a track
 * that was downloaded before carries its download task.
 */
class AudioRepository(private val api: AudioApi) {

    fun downloadsEnabled(): Boolean = true

    /** Downloads go to app storage; only devices before scoped storage ask for the permission. */
    fun needsStoragePermission(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q

    fun collection(): Observable<List<AudioCollection>?> = api.library().map { toCollections(it) }

    private fun toCollections(library: AudioLibrary): List<AudioCollection>? {
        val entries = library.tracks.associateBy { it.id }
        return library.packs.map { pack ->
            val tracks = pack.tracks.mapNotNullTo(ArrayList()) { id ->
                entries[id]?.let { entry ->
                    AudioTrack(task = Pump.getDownloadInfoById(entry.url), entry = entry, cached = false)
                }
            }
            AudioCollection(pack.color, pack.id, pack.title_key, tracks)
        }
    }
}
