/*
 * Fetches the cuisine list from the foods endpoint asynchronously; enqueue runs the request in the
 * background and hands the answer or the failure to the given callback.
 */
package com.priritro.android.event.search.filters.cuisine.api

import com.priritro.android.data.ApiClient
import com.priritro.android.models.FoodResults
import retrofit2.Call
import retrofit2.Callback
import retrofit2.http.GET

/** The cuisines a search can be filtered by. */
object FoodFilterLoader {
    interface Api {
        @GET("foods")
        fun foods(): Call<FoodResults>
    }

    @JvmStatic
    fun load(callback: Callback<FoodResults>) = ApiClient.getDefaultRetrofit().create(Api::class.java).foods().enqueue(callback)
}
