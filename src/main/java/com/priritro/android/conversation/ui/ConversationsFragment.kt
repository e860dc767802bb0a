package com.priritro.android.conversation.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.priritro.android.R
import com.priritro.android.conversation.Conversation
import com.priritro.android.conversation.detail.ConversationGuestActivity
import com.priritro.android.conversation.detail.ConversationHostActivity
import com.priritro.android.data.ApiClient
import com.priritro.android.errors.ErrorHandler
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
        ApiClient.getDefaultRetrofit().create(Api::class.java).conversations(if (isHost) "host" else "guest")
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ show(it.conversations.orEmpty()) }, { error -> context?.let { ErrorHandler.handle(it, error) } })
    }

    private fun show(conversations: List<Conversation>) {
        val root = view ?: return
        root.findViewById<View>(R.id.emptyText).visibility = if (conversations.isEmpty()) View.VISIBLE else View.GONE
        val list = root.findViewById<RecyclerView>(R.id.recyclerView)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = conversations.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val conversation = conversations[position]
                val other = if (isHost) conversation.sender else conversation.recipient
                holder.itemView.findViewById<TextView>(android.R.id.text1).text = "${other?.firstname.orEmpty()} · ${conversation.title.orEmpty()}"
                holder.itemView.findViewById<TextView>(android.R.id.text2).text = conversation.lastReply?.body
                holder.itemView.setOnClickListener {
                    startActivity(if (isHost) ConversationHostActivity.createIntent(it.context, conversation)
                    else ConversationGuestActivity.createIntent(it.context, conversation))
                }
            }
        }
    }
}
