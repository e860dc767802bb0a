package com.priritro.android.payment.cards

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Wraps one "payment_method" object, which may be null.
 */
@Keep
class PaymentMethodResult(
        @SerializedName("payment_method") @Expose val paymentMethod: PaymentMethod? = null
)
