/*
 * Refreshes prices from the API and stores them in PredictPreferences, where splitId and pricesPro
 * read them back.
 */
package app.predict.network

import android.annotation.SuppressLint
import android.content.Context
import com.lordevio.core.data.predict.entity.PricesResponse
import com.lordevio.ui.base.data.preferences.PredictPreferences
import app.config.AppConfig
import app.log.CollageConfig
import app.log.CrashLogger
import app.util.withSchedulers
import io.reactivex.functions.Consumer

class PricesRepository(
    context: Context,
    private val predictApi: PredictApi,
    val preferences: PredictPreferences,
    config: AppConfig
) {

    object PricesErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) = t.printStackTrace()
    }

    val splitId: String?
        get() = preferences.pricesSplitId

    val pricesPro get() = preferences.prices?.pro

    /**
     * Runs only in world mode and does not keep the subscription, so a refresh cannot be
     * cancelled. Only a response with code 200 updates the stored values and stops further
     * metadata uploads; every response is logged, and errors are printed by PricesErrorHandler.
     */
    @SuppressLint("CheckResult")
    fun refreshPrices() {
        if (CollageConfig.isWorldMode()) {
            predictApi.getPrices()
                .withSchedulers()
                .subscribe(Consumer<PricesResponse> { response ->
                    if (response.code == 200) {
                        preferences.pricesSplitId = response.splitId
                        preferences.prices = response.prices
                        preferences.needMeta = false
                    }
                    CrashLogger.logMessage("prices_split_id: " + response.splitId)
                    CrashLogger.logMessage("prices: " + response.prices)
                }, PricesErrorHandler)
        }
    }
}
