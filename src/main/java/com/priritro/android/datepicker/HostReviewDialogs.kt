/*
 * Has the host rate a guest through the shared review dialog, with the third rating shown. The
 * three values go to submitDetailedReview in the order in which ReviewDialog reads the bars:
 * ratingFood, ratingHost, ratingThird. show sets the booking id and the completion callback before
 * the fragment manager displays the dialog.
 */
package com.priritro.android.datepicker

import androidx.fragment.app.FragmentManager
import com.priritro.android.booking.BookingService
import retrofit2.Callback

/** The host's review of a guest, on three criteria. */
class HostReviewDialogs : ReviewDialog() {

    interface HostReviewDialogCallback {
        fun onReviewLeft()
    }

    override val detailed = true

    override fun submit(callback: Callback<BookingService.NewBookingResult>, stars: List<Int>, text: String) =
        BookingService.submitDetailedReview(callback, bookingId, stars[0], stars[1], stars[2], text)

    companion object {
        @JvmStatic
        fun show(fragmentManager: FragmentManager, callback: HostReviewDialogCallback, bookingId: Long) {
            HostReviewDialogs().apply {
                onReviewLeft = callback::onReviewLeft
                this.bookingId = bookingId
            }.show(fragmentManager, "HostReviewDialogs")
        }
    }
}
