/*
 * Sends a text with the app's current language code as the target, and maps the reply to the
 * translated string alone.
 */
package com.priritro.android.data

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

/** Translation of a text into the app's language. */
object TranslationApi {
    class TranslationBody(val text: String?, val target: String?)
    class TranslationResult(val translation: String)

    interface Api {
        @POST("translate")
        fun translate(@Body body: TranslationBody): Single<TranslationResult>
    }

    /**
     * Nothing is sent until the Single is subscribed, and the caller chooses its threads.
     */
    @JvmStatic
    fun translate(text: String?): Single<String> = ApiClient.getDefaultRetrofit().create(Api::class.java)
        .translate(TranslationBody(text, com.priritro.android.PriritroApplication.instance.getLanguageCode())).map { it.translation }
}
