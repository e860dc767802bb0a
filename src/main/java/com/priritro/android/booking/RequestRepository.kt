/*
 * Sends booking requests to the API and reports each answer through a callback. Every public call
 * builds the Retrofit Api, unwraps the request from the server's result and passes the Single to
 * wrap. wrap runs it on the io scheduler and calls back on the main thread. A success arrives as a
 * ResponseWrapper holding the RequestData, and a failure as a ResponseWrapper holding a
 * NetworkError.
 */
package com.priritro.android.booking

import com.priritro.android.common.models.NetworkError
import com.priritro.android.common.models.ResponseWrapper
import com.priritro.android.data.ApiClient
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Booking requests: a date or private request sent to a host, changed, cancelled or accepted.
 * Answers come as ResponseWrapper on the main thread.
 */
class RequestRepository {

    /** What a guest asks the host. */
    class RequestBody(
        val event_id: Long, val date: String?, val seats: Int, val body: String?, val additional_info: String?,
        val begins_at: String?, val occasion: String?, val phone: String?, val private: Boolean)

    /**
     * The server's answer to every request call; the public methods keep only its request.
     */
    class RequestResult(val request: RequestData)

    interface Api {
        @POST("requests")
        fun create(@Body body: RequestBody): Single<RequestResult>

        @PUT("requests/{id}")
        fun update(@Path("id") id: Long, @Body body: RequestBody): Single<RequestResult>

        @DELETE("requests/{id}")
        fun cancel(@Path("id") id: Long): Single<RequestResult>

        @POST("requests/{id}/accept")
        fun accept(@Path("id") id: Long): Single<RequestResult>

        @POST("invites")
        fun createInvite(@Body body: InviteBody): Single<InviteResponse>
    }

    /**
     * Builds a new Api from the default Retrofit on every call.
     */
    private fun api() = ApiClient.getDefaultRetrofit().create(Api::class.java)

    fun create(body: RequestBody, done: (ResponseWrapper<RequestData>) -> Unit) = wrap(api().create(body).map { it.request }, done)

    fun update(id: Long, body: RequestBody, done: (ResponseWrapper<RequestData>) -> Unit) =
        wrap(api().update(id, body).map { it.request }, done)

    fun cancelRequest(id: Long, done: (ResponseWrapper<RequestData>) -> Unit) = wrap(api().cancel(id).map { it.request }, done)

    fun acceptRequest(id: Long, done: (ResponseWrapper<RequestData>) -> Unit) = wrap(api().accept(id).map { it.request }, done)

    /** An invitation to the request's date, for the guest's e-mail address; null when it failed. */
    fun createInvite(eventId: Long, email: String, request: RequestData, done: (Invite?) -> Unit) =
        wrap(api().createInvite(InviteBody(eventId, request.id, request.date)).map { it.invite }) { done(it.result) }

    /**
     * The error code is the HTTP status for an HttpException and 0 for any other failure. A 404
     * answer gives 404, while a timeout or an unreadable body gives 0.
     */
    private fun <T> wrap(call: Single<T>, done: (ResponseWrapper<T>) -> Unit) {
        call.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ done(ResponseWrapper(it)) }, { error ->
                done(ResponseWrapper(error = NetworkError(error, (error as? HttpException)?.code() ?: 0, error.message)))
            })
    }
}
