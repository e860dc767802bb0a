/*
 * Fetches the languages hosts speak from the languages endpoint asynchronously; the caller's
 * callback receives either the parsed results or the failure. Each call builds the API interface
 * from the shared default Retrofit.
 */
package com.priritro.android.event.search.filters.language

import com.priritro.android.data.ApiClient
import com.priritro.android.models.LanguageResults
import retrofit2.Call
import retrofit2.Callback
import retrofit2.http.GET

/** The languages hosts speak, which a search can be filtered by. */
object LanguageFilterLoader {
    interface Api {
        @GET("languages")
        fun languages(): Call<LanguageResults>
    }

    @JvmStatic
    fun load(callback: Callback<LanguageResults>) =
        ApiClient.getDefaultRetrofit().create(Api::class.java).languages().enqueue(callback)
}
