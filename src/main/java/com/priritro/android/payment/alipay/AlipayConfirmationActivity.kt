package com.priritro.android.payment.alipay

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.priritro.android.R
import com.priritro.android.PriritroApplication
import com.priritro.android.booking.BookingRequest
import com.priritro.android.payment.PaymentPresenter
import com.priritro.android.payment.PaymentView

import java.lang.ref.WeakReference

class AlipayConfirmationActivity : AppCompatActivity(),
                                   PaymentView {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alipay_confirmation)

        val bookingRequest: BookingRequest? = PriritroApplication.bookingRequest
        // Without a pending booking request the presenter never starts. The presenter holds this
        // view weakly, so it cannot keep a destroyed activity alive.
        if (bookingRequest != null)
            PaymentPresenter(viewWeakRef = WeakReference(this))
                    .start(bookingRequest = bookingRequest)
    }
}
