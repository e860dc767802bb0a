/*
 * Shows a conversation as a header row followed by one row per message, and shows nothing until
 * setConversation is called. The header shows the event's title (or the conversation's), its
 * translated status and one button per Action the subclass returns. Message rows show sender, text
 * and hour, aligned to the end for the user's own. setConversation redraws every row.
 */
package com.priritro.android.conversation.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priritro.android.R
import com.priritro.android.conversation.Conversation
import com.priritro.android.user.UserLight

/**
 * A conversation: first its booking or request, with the actions the user can take on it, then
 * its messages.
 */
abstract class ConversationAdapter(protected val activity: BaseConversationActivity, private val user: UserLight) :
    RecyclerView.Adapter<ConversationAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * A button's label resource and what a tap on it runs.
     */
    class Action(val label: Int, val run: () -> Unit)

    private var conversation: Conversation? = null

    fun setConversation(conversation: Conversation) {
        this.conversation = conversation
        notifyDataSetChanged()
    }

    /** The actions on the conversation's booking or request, for this side of it. */
    protected abstract fun actions(conversation: Conversation): List<Action>

    /**
     * With 3 messages there are 4 rows: row 0 is the header and row 2 shows message 1.
     */
    override fun getItemCount() = conversation?.let { 1 + it.getMessagesNumber() } ?: 0

    /**
     * Type 0 is the header layout and type 1 a message.
     */
    override fun getItemViewType(position: Int) = if (position == 0) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(LayoutInflater.from(parent.context)
        .inflate(if (viewType == 0) R.layout.item_conversation_header else R.layout.item_reply, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val conversation = conversation ?: return
        val view = holder.itemView
        if (position == 0) {
            view.findViewById<TextView>(R.id.conversationTitle).text = conversation.event?.title ?: conversation.title
            view.findViewById<TextView>(R.id.conversationStatus).text = conversation.getStatusTranslated(activity)
            val actions = view.findViewById<LinearLayout>(R.id.conversationActions)
            // Buttons are rebuilt on every bind, so a recycled or rebound header never keeps old
            // actions.
            actions.removeAllViews()
            for (action in actions(conversation)) {
                val button = LayoutInflater.from(activity).inflate(R.layout.item_conversation_action, actions, false) as Button
                button.setText(action.label)
                button.setOnClickListener { action.run() }
                actions.addView(button)
            }
        } else {
            // When the conversation gives no message for this row, the row is left as it was.
            val reply = conversation.getMessage(position - 1) ?: return
            // A message is the user's when its sender id equals the user's id; all others are
            // shown as the interlocutor's.
            val mine = reply.senderId == user.id
            val sender = if (mine) user else conversation.getInterlocutor(activity)
            view.findViewById<TextView>(R.id.replySender).text = sender?.firstname
            view.findViewById<TextView>(R.id.replyBody).text = reply.body
            view.findViewById<TextView>(R.id.replyDate).text = reply.getCreatedHour(activity)
            (view as LinearLayout).gravity = if (mine) android.view.Gravity.END else android.view.Gravity.START
        }
    }
}
