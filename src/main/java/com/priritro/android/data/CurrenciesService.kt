/*
 * Fetches the currency list from the API; the call is enqueued, and its result reaches the
 * callback on the main thread that ApiClient sets.
 */
package com.priritro.android.data

import androidx.annotation.Keep
import com.priritro.android.models.Currency
import retrofit2.Callback
import retrofit2.http.GET

/** The currencies prices can be shown in. */
object CurrenciesService {

    @Keep
    class CurrenciesResults(@JvmField val currencies: List<Currency>)

    interface Api {
        @GET("currencies")
        fun currencies(): retrofit2.Call<CurrenciesResults>
    }

    @JvmStatic
    fun loadCurrencies(callback: Callback<CurrenciesResults>) =
        ApiClient.getDefaultRetrofit().create(Api::class.java).currencies().enqueue(callback)
}
