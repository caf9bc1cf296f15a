/*
 * Retrofit interface for the prices endpoint: a GET on the server root, with rec defaulting to 2.
 */
package app.predict.network

import com.lordevio.core.data.predict.entity.PricesResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface PredictApi {
    @GET("/")
    fun getPrices(@Query("rec") rec: Int = 2): Observable<PricesResponse>
}
