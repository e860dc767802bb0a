/*
 * Fetches the country list from the API and matches each country to a flag drawable by name.
 * loadCountries only enqueues the call, so the callback runs later on the main thread that
 * ApiClient sets as callback executor.
 */
package com.priritro.android.data

import android.content.Context
import androidx.annotation.Keep
import com.priritro.android.R
import retrofit2.Callback
import retrofit2.http.GET

/**
 * The countries a phone number can belong to, with their flags.
 */
object CountriesService {

    /**
     * The flag is found by name at run time: iso "FR" looks for flag_fr, and getIdentifier's 0 for
     * no match falls back to the placeholder.
     */
    @Keep
    class Country(@JvmField val country_iso: String, val name: String?, val phone_code: String?) {
        /** The country's flag (flag_<iso>), or the plain flag where the app has none. */
        fun getDrawableId(context: Context): Int =
            context.resources.getIdentifier("flag_" + country_iso.lowercase(), "drawable", context.packageName)
                .takeIf { it != 0 } ?: R.drawable.flag_placeholder

        override fun toString() = name ?: country_iso
    }

    @Keep
    class CountriesResults(@JvmField val countries: List<Country>)

    interface Api {
        @GET("countries")
        fun countries(): retrofit2.Call<CountriesResults>
    }

    @JvmStatic
    fun loadCountries(callback: Callback<CountriesResults>) =
        ApiClient.getDefaultRetrofit().create(Api::class.java).countries().enqueue(callback)
}
