/*
 * Setting isHost makes the list ask for the host role and open host conversations.
 */
package com.priritro.android.conversation.list

import com.priritro.android.conversation.ui.ConversationsFragment

/** The host's conversations with guests; a tap opens one. */
class HostConversationsFragment : ConversationsFragment() {
    override val isHost = true
}
