/*
 * Chooses the guest's action buttons. A booking, when present, decides them alone; a request
 * counts only while it is pending.
 */
package com.priritro.android.conversation.detail

import com.priritro.android.R
import com.priritro.android.booking.BookingBase
import com.priritro.android.booking.RequestData
import com.priritro.android.conversation.Conversation
import com.priritro.android.user.UserLight

/** The guest's side: cancel or book a request, cancel, pay or review a booking. */
class GuestConversationAdapter(activity: BaseConversationActivity, user: UserLight) : ConversationAdapter(activity, user) {

    override fun actions(conversation: Conversation): List<Action> {
        val booking = conversation.booking
        val request = conversation.request
        val actions = ArrayList<Action>()
        // When a booking exists, the request is ignored whatever its state.
        if (booking != null) {
            // Completing the profile of a booking that awaits payment goes through
            // onBookingConfirmClicked.
            if (booking.isPendingPayment()) actions += Action(R.string.conversation_complete_profile) { activity.onBookingConfirmClicked(booking) }
            if (booking.status == BookingBase.STATUS_PASSED && !booking.guestAlreadyLeftReview) {
                actions += Action(R.string.conversation_leave_review) { activity.onReviewClicked(booking) }
            }
            if (booking.isPending || booking.status == BookingBase.STATUS_CONFIRMED) {
                actions += Action(R.string.conversation_cancel_booking) { activity.onBookingCancelClicked(booking) }
            }
        } else if (request != null && request.isPending()) {
            // Example: a pending request whose status is REQUEST_APPROVED_BY_HOST gets Book and
            // then Cancel request; any other pending request gets only Cancel request.
            if (request.getStatus() == RequestData.RequestStatus.REQUEST_APPROVED_BY_HOST) {
                // The book action always passes false for withProtection.
                actions += Action(R.string.conversation_book) { activity.onBookClicked(conversation, false) }
            }
            actions += Action(R.string.conversation_cancel_request) { activity.onRequestCancelClicked(request) }
        }
        return actions
    }
}
