/*
 * Fetches the diet list from the diets endpoint asynchronously and hands the wrapped response,
 * whose diets list may be null, to the given callback. Each call builds the API interface from the
 * shared default Retrofit.
 */
package com.priritro.android.event.search.filters.diet

import com.priritro.android.data.ApiClient
import com.priritro.android.event.search.filters.cuisine.FoodFilter
import retrofit2.Callback
import retrofit2.http.GET

class DietsResponse(val diets: List<FoodFilter>?)

/** The diets a guest can follow. */
object DietsApi {
    interface Api {
        @GET("diets")
        fun diets(): retrofit2.Call<DietsResponse>
    }

    @JvmStatic
    fun fetchDiets(callback: Callback<DietsResponse>) =
        ApiClient.getDefaultRetrofit().create(Api::class.java).diets().enqueue(callback)
}
