package com.priritro.android.datepicker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RatingBar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.priritro.android.booking.BookingService
import com.priritro.android.errors.ErrorHandler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The guest's review of a booking: two ratings and a text, sent to the API.
 */
class GuestReviewDialogs : DialogFragment() {

    interface GuestReviewDialogCallback {
        fun onReviewLeft()
    }

    private var callback: GuestReviewDialogCallback? = null
    private var bookingId = 0L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(com.priritro.android.R.layout.dialog_review, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(com.priritro.android.R.id.reviewSend).setOnClickListener {
            val text = view.findViewById<EditText>(com.priritro.android.R.id.reviewText).text.toString().trim()
            if (text.isEmpty()) return@setOnClickListener
            BookingService.submitReview(object : Callback<BookingService.NewBookingResult> {
                override fun onResponse(call: Call<BookingService.NewBookingResult>, response: Response<BookingService.NewBookingResult>) {
                    if (response.isSuccessful) {
                        callback?.onReviewLeft()
                        dismiss()
                    } else {
                        ErrorHandler.handle(requireContext(), retrofit2.HttpException(response))
                    }
                }

                override fun onFailure(call: Call<BookingService.NewBookingResult>, error: Throwable) {
                    ErrorHandler.handle(requireContext(), error)
                }
            }, bookingId, stars(view, com.priritro.android.R.id.ratingFood), stars(view, com.priritro.android.R.id.ratingHost), text)
        }
    }

    private fun stars(view: View, id: Int) = view.findViewById<RatingBar>(id).rating.toInt()

    companion object {
        @JvmStatic
        fun show(fragmentManager: FragmentManager, callback: GuestReviewDialogCallback, bookingId: Long) {
            GuestReviewDialogs().apply {
                this.callback = callback
                this.bookingId = bookingId
            }.show(fragmentManager, "GuestReviewDialogs")
        }
    }
}
