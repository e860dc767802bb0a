package com.priritro.android.datepicker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RatingBar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.priritro.android.R
import com.priritro.android.booking.BookingService
import com.priritro.android.errors.ErrorHandler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The host's review of a guest: three ratings and a text, sent to the API.
 */
class HostReviewDialogs : DialogFragment() {

    interface HostReviewDialogCallback {
        fun onReviewLeft()
    }

    private var callback: HostReviewDialogCallback? = null
    private var bookingId = 0L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_review, container, false)
        view.findViewById<View>(R.id.ratingThird).visibility = View.VISIBLE
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.reviewSend).setOnClickListener {
            val text = view.findViewById<EditText>(R.id.reviewText).text.toString().trim()
            if (text.isEmpty()) return@setOnClickListener
            BookingService.submitDetailedReview(object : Callback<BookingService.NewBookingResult> {
                override fun onResponse(call: Call<BookingService.NewBookingResult>, response: Response<BookingService.NewBookingResult>) {
                    if (response.isSuccessful) {
                        callback?.onReviewLeft()
                        dismiss()
                    } else {
                        ErrorHandler.handle(requireContext(), retrofit2.HttpException(response))
                    }
                }

                override fun onFailure(call: Call<BookingService.NewBookingResult>, error: Throwable) =
                    ErrorHandler.handle(requireContext(), error)
            }, bookingId, stars(view, R.id.ratingFood), stars(view, R.id.ratingHost), stars(view, R.id.ratingThird), text)
        }
    }

    private fun stars(view: View, id: Int) = view.findViewById<RatingBar>(id).rating.toInt()

    companion object {
        @JvmStatic
        fun show(fragmentManager: FragmentManager, callback: HostReviewDialogCallback, bookingId: Long) {
            HostReviewDialogs().apply {
                this.callback = callback
                this.bookingId = bookingId
            }.show(fragmentManager, "HostReviewDialogs")
        }
    }
}
