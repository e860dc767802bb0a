package com.priritro.android.payment.cards

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.priritro.android.payment.CreditCard
import com.priritro.android.payment.MeanOfPayment

/**
 * Gson sets these fields by name; every one may be null.
 */
@Keep
class PaymentMethod(
        @SerializedName("object") @Expose val objectType: String? = null,
        @SerializedName("card") @Expose val card: CreditCard? = null
) : MeanOfPayment()
