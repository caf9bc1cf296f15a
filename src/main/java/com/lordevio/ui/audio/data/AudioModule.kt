/*
 * Supplies the pieces of the music library client in the order the provider factories chain them.
 * First comes an OkHttpClient with fixed timeouts, then a Retrofit.Builder with Gson conversion
 * and RxJava 2 call adaptation, then the AudioApi built from that builder. The base URL is held as
 * a function and evaluated inside createApi.
 */
package com.lordevio.ui.audio.data

import android.content.Context
import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import photo.and.video.collage.R
import java.util.concurrent.TimeUnit

/**
 * Builds the music library client. The server address is a setting: the "music_library_base_url"
 * preference when set, else the tools_music_base_url string resource; it is read when the client is
 * first built.
 */
class AudioModule(private val baseUrl: () -> String) {

    constructor(baseUrl: String) : this({ baseUrl })

    constructor(context: Context) : this({ baseUrl(context) })

    fun createClient(): OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(20L, TimeUnit.SECONDS)
            .build()

    fun newRetrofitBuilder(client: OkHttpClient, gson: Gson): Retrofit.Builder = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(client)

    fun createApi(builder: Retrofit.Builder): AudioApi =
            builder.baseUrl(baseUrl()).build().create(AudioApi::class.java)

    companion object {
        const val BASE_URL_KEY = "music_library_base_url"

        fun baseUrl(context: Context): String {
            val preferences = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
            val url = preferences.getString(BASE_URL_KEY, null) ?: context.getString(R.string.tools_music_base_url)
            // Retrofit needs a base URL that ends in a slash, so a value like host/api becomes
            // host/api/, while a value that already ends in a slash is kept.
            return if (url.endsWith("/")) url else "$url/"
        }
    }
}
