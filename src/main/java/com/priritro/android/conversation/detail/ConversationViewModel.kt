/*
 * Holds the conversation a screen shows and talks to its API endpoints. load fetches the
 * conversation by id and keeps the server's copy; send posts a message and appends the reply the
 * server returns.
 */
package com.priritro.android.conversation.detail

import com.priritro.android.conversation.Conversation
import com.priritro.android.conversation.Reply
import com.priritro.android.data.ApiClient
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The conversation a screen shows: loaded from the API, and the messages sent in it.
 */
class ConversationViewModel(private var conversation: Conversation) {

    class ConversationResult(val conversation: Conversation)
    class ReplyBody(val body: String)
    class ReplyResult(val reply: Reply)

    interface Api {
        @GET("conversations/{id}")
        fun conversation(@Path("id") id: Long): Single<ConversationResult>

        @POST("conversations/{id}/replies")
        fun reply(@Path("id") id: Long, @Body body: ReplyBody): Single<ReplyResult>
    }

    private fun api() = ApiClient.getDefaultRetrofit().create(Api::class.java)

    fun getConversation() = conversation

    /**
     * Later calls use the loaded copy's id, and the same object is passed on to the caller.
     */
    fun load(): Single<Conversation> = api().conversation(conversation.id).map { it.conversation.also { c -> conversation = c } }

    /**
     * Only a reply the server returned is appended; a failed post leaves the messages unchanged.
     */
    fun send(message: String): Single<Reply> = api().reply(conversation.id, ReplyBody(message)).map { result ->
        result.reply.also { conversation.addMessage(it) }
    }
}
