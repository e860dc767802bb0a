/*
 * Loads an event by id, or an invitation by token, from the API and keeps the results for the
 * details screen. The screen must set event before it uses overrides, shareUrl, getConversation or
 * sendMessage, since event is lateinit. Every request goes through load, which runs it on an I/O
 * thread and calls back on the main thread. getConversation answers from the results kept by
 * loadEvent, and sendMessage writes the new request into them.
 */
package com.priritro.android.event

import androidx.lifecycle.ViewModel
import com.priritro.android.booking.Invite
import com.priritro.android.common.models.NetworkError
import com.priritro.android.common.models.ResponseWrapper
import com.priritro.android.conversation.Conversation
import com.priritro.android.booking.RequestData
import com.priritro.android.data.ApiClient
import com.priritro.android.models.EventResults
import com.priritro.android.user.UserLight
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The event a details screen shows (by id, or through an invitation), the guest's conversation
 * about it, and a first message to its host.
 */
class EventDetailsViewModel : ViewModel() {

    class InviteResult(val invite: Invite)
    class MessageBody(val body: String)
    class MessageResult(val request: RequestData)

    interface Api {
        @GET("events/{id}")
        fun event(@Path("id") id: Long): Single<EventResults>

        @GET("invites/{token}")
        fun invite(@Path("token") token: String): Single<InviteResult>

        @POST("events/{id}/messages")
        fun message(@Path("id") id: Long, @Body body: MessageBody): Single<MessageResult>
    }

    lateinit var event: EventLight
    var invite: Invite? = null
    private var results: EventResults? = null

    /** The date's changes for an invitation (price, seats...). */
    val overrides: EventOverrides?
        get() = invite?.schedule?.getOverride(event)

    /** The event's page, with the invitation's token when there is one. */
    val shareUrl: String?
        get() = event.webpageUrl?.let { url -> invite?.inviteToken?.let { "$url?token=$it" } ?: url }

    private fun api() = ApiClient.getDefaultRetrofit().create(Api::class.java)

    private fun <T> load(call: Single<T>, done: (T) -> Unit, failed: (Throwable) -> Unit) {
        call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ done(it) }, { failed(it) })
    }

    /**
     * A failed load calls nothing, so done runs only on success.
     */
    fun loadEvent(eventId: Long, done: (EventResults) -> Unit) = load(api().event(eventId), { results = it; done(it) }, {})

    /**
     * A failure calls done with null and leaves invite as it was.
     */
    fun loadInvite(token: String, done: (Invite?) -> Unit) = load(api().invite(token), { invite = it.invite; done(it.invite) }, { done(null) })

    /** The guest's conversation with the host about this event: its request's or its booking's. */
    fun getConversation(user: UserLight?): Conversation? {
        if (user == null) return null
        val loaded = results ?: return null
        // A pending request comes before bookings; otherwise the last booking's conversation
        // carries all of the event's bookings.
        loaded.request?.let { return Conversation(it.conversationId, request = it, event = event) }
        return loaded.bookings?.lastOrNull()?.let { Conversation(it.conversationId, bookings = loaded.bookings, event = event) }
    }

    /** Sends a first message to the host; the conversation it starts becomes the event's. */
    fun sendMessage(message: String, done: (ResponseWrapper<*>) -> Unit) = load(api().message(event.id, MessageBody(message)), {
        // Writing the new request into the kept results makes a later getConversation return its
        // conversation; when no results are loaded, nothing is kept.
        results?.request = it.request
        // The reply's request is wrapped as a success; a failure instead wraps the throwable with
        // its HTTP status, or 0 when it is not an HTTP error.
        done(ResponseWrapper(it.request))
    }, { done(ResponseWrapper<RequestData>(error = NetworkError(it, (it as? HttpException)?.code() ?: 0, it.message))) })
}
