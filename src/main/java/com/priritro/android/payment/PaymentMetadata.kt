/*
 * Parcels the optional euro pricing behind a flag int: 1 followed by the pricing's own parcel
 * data, or 0 alone.
 */
package com.priritro.android.payment

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.priritro.android.models.EuroPricing

/**
 * Extra payment data; the amounts converted to euros.
 */
@Keep
data class PaymentMetadata(
    @SerializedName("euro_pricing")
    @Expose val euroPricing: EuroPricing? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        euroPricing?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PaymentMetadata> {
        override fun createFromParcel(parcel: Parcel): PaymentMetadata =
            PaymentMetadata(if (parcel.readInt() != 0) EuroPricing.createFromParcel(parcel) else null)

        override fun newArray(size: Int): Array<PaymentMetadata?> = arrayOfNulls(size)
    }
}
