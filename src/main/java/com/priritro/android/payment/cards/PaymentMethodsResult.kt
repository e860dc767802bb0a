package com.priritro.android.payment.cards

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * paymentMethods is null, not empty, when the key is absent.
 */
@Keep
class PaymentMethodsResult(
        @SerializedName("payment_methods") @Expose val paymentMethods: List<PaymentMethod>? = null
)
