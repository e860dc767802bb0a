/*
 * Starts the messenger SDK with a key and an app id read from string resources. Fetches Init from
 * the API's init endpoint through ApiClient's shared Retrofit client. Each Init that arrives is
 * stored on the application before it is emitted.
 */
package com.priritro.android.services

import android.app.Application
import android.util.Pair
import com.google.android.gms.tagmanager.ContainerHolder
import com.priritro.android.PriritroApplication
import com.priritro.android.R
import com.priritro.android.data.ApiClient
import com.priritro.android.models.Init
import io.intercom.android.sdk.Intercom
import io.reactivex.Single
import retrofit2.http.GET

/**
 * Starts the outside SDKs with the application, and loads the app's settings (Init) from the API.
 */
object InitService {

    interface InitApi {
        @GET("init")
        fun getInit(): Single<Init>
    }

    @JvmStatic
    fun initialize(application: Application) {
        Intercom.initialize(application, application.getString(R.string.intercom_api_key),
            application.getString(R.string.intercom_app_id))
    }

    /**
     * Loads Init and stores it in the application. No tag manager container is used: the first of
     * the pair is null.
     */
    @JvmStatic
    fun loadInit(): Single<Pair<ContainerHolder?, Init>> =
        ApiClient.getDefaultRetrofit().create(InitApi::class.java).getInit()
            .map { init ->
                PriritroApplication.instance.setInit(init)
                // The first slot is null on every path, so callers must accept null there. The
                // second slot is the same Init object just stored, which ApplicationStartTest
                // checks with assertSame.
                Pair<ContainerHolder?, Init>(null, init)
            }
}
