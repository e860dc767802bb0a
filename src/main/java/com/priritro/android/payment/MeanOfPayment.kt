/*
 * The id is the only state. GooglePayPayment fixes it to "google_pay", and PaymentType names the
 * three ways a booking can be paid.
 */
package com.priritro.android.payment

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A way to pay a booking: a saved card, Google Pay or Alipay. Its id becomes the booking's
 * payment_method_id.
 */
open class MeanOfPayment {
    @Expose
    @SerializedName("id")
    var id: String? = null
}

/** Google Pay: its payment method is created when the user pays. */
class GooglePayPayment : MeanOfPayment() {
    init {
        id = "google_pay"
    }
}

enum class PaymentType {
    ALIPAY, GOOGLE_PAY, CREDIT_CARD
}
