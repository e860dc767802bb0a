/*
 * Chooses the host's action buttons. A booking, when present, decides them alone; a request needs
 * both the conversation's event and a pending state.
 */
package com.priritro.android.conversation.detail

import com.priritro.android.R
import com.priritro.android.booking.BookingBase
import com.priritro.android.conversation.Conversation
import com.priritro.android.user.UserLight

/** The host's side: confirm, cancel or review a booking; accept, decline or answer a request. */
class HostConversationAdapter(activity: BaseConversationActivity, user: UserLight) : ConversationAdapter(activity, user) {

    override fun actions(conversation: Conversation): List<Action> {
        val booking = conversation.booking
        val request = conversation.request
        val event = conversation.event
        val actions = ArrayList<Action>()
        if (booking != null) {
            if (booking.status == BookingBase.STATUS_DEMANDED) {
                actions += Action(R.string.conversation_confirm_booking) { activity.onBookingConfirmClicked(booking) }
            }
            if (booking.status == BookingBase.STATUS_PASSED && !booking.hostAlreadyLeftReview) {
                actions += Action(R.string.conversation_review_guest) { activity.onReviewClicked(booking) }
            }
            if (booking.isPending || booking.status == BookingBase.STATUS_CONFIRMED) {
                actions += Action(R.string.conversation_cancel_booking) { activity.onBookingCancelClicked(booking) }
            }
        } else if (request != null && event != null && request.isPending()) {
            // Before approval, the host either answers a private request with an offer or accepts
            // a plain one through the event update hook, and can open dates in both cases.
            if (request.approvedAt == null) {
                if (request.privatizedAt != null) {
                    actions += Action(R.string.conversation_private_offer) { activity.onPrivateRequestClicked(request, event) }
                } else {
                    actions += Action(R.string.conversation_accept_request) { activity.onEventUpdateClicked(request, event) }
                }
                actions += Action(R.string.conversation_open_dates) { activity.onOpenDatesClicked(event) }
            }
            // Sharing an invite needs the requester's e-mail; without one the button is left out.
            request.user?.email?.let { email ->
                actions += Action(R.string.conversation_share_invite) { activity.onShareInviteClicked(event, email, request) }
            }
            // Example: a pending, unapproved, non-private request from a user with an e-mail gives
            // Accept, Open dates, Share invite and Decline; once approved, only Share invite and
            // Decline remain. Declining goes through the same hook a guest's cancel uses.
            actions += Action(R.string.conversation_decline_request) { activity.onRequestCancelClicked(request) }
        }
        return actions
    }
}
