/*
 * Fetches the user's conversations for one role on every resume and shows them as rows. isHost
 * picks the role sent to the API, whose name each row shows and which conversation screen a tap
 * opens; subclasses change it.
 */
package com.priritro.android.conversation.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.priritro.android.R
import com.priritro.android.conversation.Conversation
import com.priritro.android.conversation.detail.ConversationGuestActivity
import com.priritro.android.conversation.detail.ConversationHostActivity
import com.priritro.android.data.ApiClient
import com.priritro.android.errors.ErrorHandler
import com.priritro.android.helpers.ListUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.http.GET
import retrofit2.http.Query

/** The user's conversations as a guest (newest first); a tap opens one. */
open class ConversationsFragment : Fragment() {
    class ConversationsResult(val conversations: List<Conversation>?)

    interface Api {
        @GET("conversations")
        fun conversations(@Query("role") role: String): Single<ConversationsResult>
    }

    /** The host's list shows the conversations with the host's guests. */
    protected open val isHost = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_list, container, false)

    override fun onResume() {
        super.onResume()
        // Reloading on every resume shows a fresh list when the user comes back from a
        // conversation; a null list is shown as empty.
        ApiClient.getDefaultRetrofit().create(Api::class.java).conversations(if (isHost) "host" else "guest")
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ show(it.conversations.orEmpty()) }, { error -> context?.let { ErrorHandler.handle(it, error) } })
    }

    private fun show(conversations: List<Conversation>) {
        // Results that arrive after the fragment's view is gone are dropped.
        val root = view ?: return
        // Each row reads "first name · title" with the last reply's body as its second text. The
        // host sees the sender's name and the guest the recipient's.
        ListUtils.showRows(root, conversations, {
            "${(if (isHost) it.sender else it.recipient)?.firstname.orEmpty()} · ${it.title.orEmpty()}" to it.lastReply?.body
        }) {
            // Example: on the host list, a tap opens ConversationHostActivity for that
            // conversation.
            startActivity(if (isHost) ConversationHostActivity.createIntent(root.context, it)
            else ConversationGuestActivity.createIntent(root.context, it))
        }
    }
}
