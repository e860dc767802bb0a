/*
 * Builds the Retrofit Api anew for each call. Listing is a GET and attaching is a POST, both to
 * payment_methods, and each answers with a result wrapper.
 */
package com.priritro.android.payment.cards

import com.priritro.android.data.ApiClient
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The user's saved payment methods: the list, and attaching a new one created with Stripe.
 */
class PaymentMethodService {

    class AttachBody(val payment_method_id: String)

    interface Api {
        @GET("payment_methods")
        fun list(): Single<PaymentMethodsResult>

        @POST("payment_methods")
        fun attach(@Body body: AttachBody): Single<PaymentMethodResult>
    }

    private fun api() = ApiClient.getDefaultRetrofit().create(Api::class.java)

    fun getPaymentMethods(): Single<PaymentMethodsResult> = api().list()

    fun attach(paymentMethodId: String): Single<PaymentMethodResult> = api().attach(AttachBody(paymentMethodId))
}
