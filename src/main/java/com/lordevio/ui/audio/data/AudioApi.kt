package com.lordevio.ui.audio.data

import com.lordevio.ui.audio.library.entries.AudioLibrary
import io.reactivex.Observable
import retrofit2.http.GET

/**
 * The music library server: one JSON document with every track ("all_tracks") and the packs that
 * group them by track id.
 */
interface AudioApi {

    @GET("audio/library")
    fun library(): Observable<AudioLibrary>
}
