/*
 * Has the guest rate a booking through the shared review dialog, with the third rating left
 * hidden. stars[0] is the food rating and stars[1] the host rating, in the order in which
 * ReviewDialog reads its rating bars; the third value is read but not sent. show sets the booking
 * id and the completion callback before display.
 */
package com.priritro.android.datepicker

import androidx.fragment.app.FragmentManager
import com.priritro.android.booking.BookingService
import retrofit2.Callback

/** The guest's review of a booking: the meal and the host. */
class GuestReviewDialogs : ReviewDialog() {

    interface GuestReviewDialogCallback {
        fun onReviewLeft()
    }

    override val detailed = false

    override fun submit(callback: Callback<BookingService.NewBookingResult>, stars: List<Int>, text: String) =
        BookingService.submitReview(callback, bookingId, stars[0], stars[1], text)

    companion object {
        @JvmStatic
        fun show(fragmentManager: FragmentManager, callback: GuestReviewDialogCallback, bookingId: Long) {
            GuestReviewDialogs().apply {
                onReviewLeft = callback::onReviewLeft
                this.bookingId = bookingId
            }.show(fragmentManager, "GuestReviewDialogs")
        }
    }
}
