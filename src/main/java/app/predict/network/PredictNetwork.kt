/*
 * Builds the HTTP stack for the prices API: an OkHttp client whose interceptor appends device
 * identifiers and, while requested, device metadata to each request's query string, plus the
 * Retrofit builder and API bound to it. The result of createClient goes to newRetrofitBuilder, and
 * that builder goes to createApi. The interceptor shares PredictPreferences with PricesRepository,
 * which clears needMeta after a successful response.
 */
package app.predict.network

import android.content.Context
import android.provider.Settings
import com.lordevio.ui.base.data.preferences.PredictPreferences
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.gson.Gson
import app.meta.device.DeviceInfo
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class PredictNetwork(private val context: Context) {

    fun createClient(predictPreferences: PredictPreferences): OkHttpClient =
            OkHttpClient.Builder().apply {
                // Connect and read each time out after four seconds.
                connectTimeout(4L, TimeUnit.SECONDS)
                readTimeout(4L, TimeUnit.SECONDS)
                addInterceptor(object : okhttp3.Interceptor {
                    override fun intercept(chain: okhttp3.Interceptor.Chain): Response {
                        val request = chain.request()
                        val url = request.url()

                        // The Android id is read once and then stored; if the read returns null or
                        // fails, the parameter is sent without a value and the next request tries
                        // again.
                        var id = predictPreferences.deviceId
                        if (id == null) {
                            id = try {
                                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                                        ?.also { predictPreferences.deviceId = it }
                            } catch (e: Exception) {
                                e.printStackTrace(); null
                            }
                        }

                        var adId = predictPreferences.adId
                        // A failed ad id lookup gives an empty value that is not stored, so the
                        // next request tries again.
                        if (adId == null) {
                            adId = try {
                                AdvertisingIdClient.getAdvertisingIdInfo(context)?.id
                                        ?.also { predictPreferences.adId = it }
                            } catch (e: Exception) {
                                e.printStackTrace(); ""
                            }
                        }

                        val newUrl = with(url.newBuilder()) {
                            addQueryParameter("android_id", id)
                            addQueryParameter("id_app", "YOUR_APP_ID")
                            addQueryParameter("android_ad_id", adId)

                            // Metadata goes out as a JSON query parameter only while needMeta is
                            // set; if building it throws, the request is sent without it.
                            if (predictPreferences.needMeta) {
                                val meta = try {
                                    DeviceInfo.buildMeta(context)
                                } catch (e: Exception) {
                                    e.printStackTrace();
                                    null
                                }
                                if (meta != null) addQueryParameter("meta", meta)
                            }

                            build()
                        }

                        val newRequest = request.newBuilder().url(newUrl).build()

                        return chain.proceed(newRequest)
                    }
                })
            }.build()

    /**
     * Retrofit requires the base URL, including one taken from the system property, to end with a
     * slash.
     */
    fun createApi(builder: Retrofit.Builder): PredictApi =
            builder.baseUrl(baseUrl()).build().create(PredictApi::class.java)

    /**
     * The prices server. The system property [BASE_URL_PROPERTY] points it at another server,
     * such as a local one.
     */
    private fun baseUrl(): String = System.getProperty(BASE_URL_PROPERTY) ?: DEFAULT_BASE_URL

    companion object {
        const val BASE_URL_PROPERTY = "predict.base.url"
        private const val DEFAULT_BASE_URL = "http://203.0.113.23/"
    }

    fun newRetrofitBuilder(client: OkHttpClient, gson: Gson): Retrofit.Builder = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(client)
}
