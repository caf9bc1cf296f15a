/*
 * Top-level Gson response that wraps the price data with a split id, a numeric code and an error
 * string. The fields start as null or 0, so a key absent from the JSON leaves that value, and
 * callers must null-check prices before use.
 */
package com.lordevio.core.data.predict.entity

import com.google.gson.annotations.SerializedName

class PricesResponse {
    @SerializedName("data")
    val prices: Prices? = null

    @SerializedName("split_id")
    val splitId: String? = null

    @SerializedName("code")
    val code = 0

    @SerializedName("error")
    val error: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PricesResponse) return false

        if (prices != other.prices) return false
        if (splitId != other.splitId) return false
        if (code != other.code) return false
        if (error != other.error) return false

        return true
    }

    /**
     * The nullable fields go through Kotlin's Any?.hashCode(), which returns 0 for null, so a
     * response with no data still hashes without throwing.
     */
    override fun hashCode(): Int {
        var result = prices.hashCode()
        result = 31 * result + splitId.hashCode()
        result = 31 * result + code
        result = 31 * result + error.hashCode()
        return result
    }

    override fun toString(): String {
        return "PricesResponse(prices=$prices, splitId=$splitId, code=$code, error=$error)"
    }


}
