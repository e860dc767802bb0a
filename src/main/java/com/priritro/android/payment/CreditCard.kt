package com.priritro.android.payment

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** A saved card, as the payment provider describes it. */
@Keep
class CreditCard(
    @SerializedName("brand") val brand: String? = null,
    @SerializedName("last4") val last4: String? = null,
    @SerializedName("exp_month") val expMonth: Int = 0,
    @SerializedName("exp_year") val expYear: Int = 0
)
