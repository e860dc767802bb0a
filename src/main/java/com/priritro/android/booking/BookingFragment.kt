/*
 * Lists the bookings for the role that the IS_HOST argument selects. Each resume calls refresh,
 * which fetches confirmed and demanded bookings in parallel. It joins them with the confirmed ones
 * first and shows them as rows through ListUtils.showRows. A tap goes through open. Create it with
 * newInstance, because isHost reads requireArguments, which throws when a fragment has no
 * arguments.
 */
package com.priritro.android.booking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.priritro.android.R
import com.priritro.android.conversation.Conversation
import com.priritro.android.conversation.detail.ConversationGuestActivity
import com.priritro.android.conversation.detail.ConversationHostActivity
import com.priritro.android.errors.ErrorHandler
import com.priritro.android.helpers.ListUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The bookings to come, confirmed then waiting, of the guest or of the host's events; a tap opens the
 * booking's conversation (or the event, for one without).
 */
class BookingFragment : Fragment() {
    /**
     * Read from the arguments on every access rather than stored in a field.
     */
    private val isHost get() = requireArguments().getBoolean(IS_HOST)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_list, container, false)

    override fun onResume() {
        super.onResume()
        // Refreshes every time the fragment comes back to the foreground.
        refresh()
    }

    fun refresh() {
        val role = if (isHost) BookingService.BookingRole.HOST else BookingService.BookingRole.GUEST
        // zip waits for both requests, and if either one fails only the error handler runs and no
        // list is shown. Each request asks for PAGE_SIZE bookings, so at most 20 of each status
        // appear.
        Single.zip(BookingService.fetchBookings(BookingService.BookingStatus.CONFIRMED, role, 0, PAGE_SIZE),
                BookingService.fetchBookings(BookingService.BookingStatus.DEMANDED, role, 0, PAGE_SIZE),
                { confirmed, demanded -> confirmed.bookings.orEmpty() + demanded.bookings.orEmpty() })
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ show(it) }, { error -> context?.let { ErrorHandler.handle(it, error) } })
    }

    private fun show(bookings: List<BookingEvent>) {
        // When the view is already gone, the result is dropped.
        val root = view ?: return
        ListUtils.showRows(root, bookings, {
            // Each row pairs the event's title with the booking_list_line text built from the
            // date, the seats and the status; a null date or status becomes an empty string.
            it.event.title to getString(R.string.booking_list_line, it.date.orEmpty(), it.seats, it.status.orEmpty())
        }) { open(it) }
    }

    private fun open(booking: BookingEvent) {
        val context = requireContext()
        startActivity(when {
            // A conversationId of 0 means there is no conversation, so the event's details open
            // instead.
            booking.conversationId == 0L -> com.priritro.android.event.EventDetailsActivity.createIntent(context, booking.event)
            // A host opens the conversation by its id; a guest's conversation is built from the id
            // and the event.
            isHost -> ConversationHostActivity.createIntent(context, booking.conversationId)
            else -> ConversationGuestActivity.createIntent(context, Conversation(booking.conversationId, event = booking.event), true)
        })
    }

    companion object {
        private const val IS_HOST = "IS_HOST"
        private const val PAGE_SIZE = 20

        @JvmStatic
        fun newInstance(isHost: Boolean) = BookingFragment().apply { arguments = Bundle().apply { putBoolean(IS_HOST, isHost) } }
    }
}
