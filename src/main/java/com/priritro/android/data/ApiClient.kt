/*
 * Builds the Retrofit instances every service uses, all sharing one lazily built OkHttpClient.
 * Each request passes through an interceptor that reads the language and session token from the
 * application object when the request is sent, so a log-in or a language change applies to the
 * next request without rebuilding anything. getRxRetrofit and getDefaultRetrofit both lead to
 * getRetrofit, so every instance has the same converters, adapters and callback thread.
 */
package com.priritro.android.data

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.priritro.android.PriritroApplication
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one Retrofit client of the app: Gson that keeps every field (with or without @Expose), Rx
 * and Call return types, and the session token on every request.
 */
object ApiClient {
    @JvmStatic
    val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                val app = PriritroApplication.instance
                val request = chain.request().newBuilder()
                    .header("Accept-Language", app.getLanguageCode() ?: "en")
                // An empty token counts as none, so no bare "Bearer " header is sent.
                app.getSessionToken()?.let { if (it.isNotEmpty()) request.header("Authorization", "Bearer $it") }
                chain.proceed(request.build())
            }
            .build()
    }

    /**
     * A null base URL throws at baseUrl!!; each call builds a new Retrofit over the shared client.
     */
    @JvmStatic
    fun getRetrofit(baseUrl: String?): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl!!)
        .client(httpClient)
        // Call callbacks on the main thread, as on a device (also where Retrofit does not detect Android).
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .addConverterFactory(GsonConverterFactory.create(Gson()))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    @JvmStatic
    fun getRxRetrofit(baseUrl: String?): Retrofit = getRetrofit(baseUrl)

    @JvmStatic
    fun getDefaultRetrofit(): Retrofit = getRetrofit(PriritroApplication.instance.getBaseUrl())
}
