/*
 * Holds the review form shared by the guest and host dialogs; the subclass says whether the third
 * rating is shown and which request sends the ratings. Each subclass's show fills onReviewLeft and
 * bookingId before display. A tap on send reads the form and hands the ratings, the text and a
 * callback to submit. A successful reply reports the review and closes the dialog; an HTTP error
 * or a failure goes to ErrorHandler.
 */
package com.priritro.android.datepicker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RatingBar
import androidx.fragment.app.DialogFragment
import com.priritro.android.R
import com.priritro.android.booking.BookingService
import com.priritro.android.errors.ErrorHandler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A review of a booking: its ratings (two, or three in detail) and a text, sent to the API by the
 * subclass; once it is saved the dialog closes and tells the screen.
 */
abstract class ReviewDialog : DialogFragment() {
    protected var onReviewLeft: (() -> Unit)? = null
    protected var bookingId = 0L

    protected abstract val detailed: Boolean

    protected abstract fun submit(callback: Callback<BookingService.NewBookingResult>, stars: List<Int>, text: String)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_review, container, false)
        // Only the detailed form shows the third bar; for the other form, the layout's own
        // visibility stands.
        if (detailed) view.findViewById<View>(R.id.ratingThird).visibility = View.VISIBLE
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.reviewSend).setOnClickListener {
            val text = view.findViewById<EditText>(R.id.reviewText).text.toString().trim()
            // Blank or whitespace-only text sends nothing and shows no message.
            if (text.isEmpty()) return@setOnClickListener
            // Always three values in this order, read even when the third bar is hidden; ratings
            // are truncated, so 3.5 stars becomes 3.
            val stars = listOf(R.id.ratingFood, R.id.ratingHost, R.id.ratingThird).map { view.findViewById<RatingBar>(it).rating.toInt() }
            submit(object : Callback<BookingService.NewBookingResult> {
                override fun onResponse(call: Call<BookingService.NewBookingResult>, response: Response<BookingService.NewBookingResult>) {
                    if (response.isSuccessful) {
                        onReviewLeft?.invoke()
                        dismiss()
                    } else {
                        ErrorHandler.handle(requireContext(), retrofit2.HttpException(response))
                    }
                }

                override fun onFailure(call: Call<BookingService.NewBookingResult>, error: Throwable) =
                    ErrorHandler.handle(requireContext(), error)
            }, stars, text)
        }
    }
}
