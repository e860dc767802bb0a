/*
 * Carries a single integer unit price, which Gson reads from the "unit_price" key.
 */
package com.priritro.android.models

import com.google.gson.annotations.SerializedName

class BasePricing (
    @SerializedName("unit_price")
    val unitPrice: Int
)
