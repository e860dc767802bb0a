/*
 * Holds five amounts as doubles: total, sub-total, fees, discount and booking price, each
 * defaulting to 0.0. The class is Parcelable through a hand-written write/read pair.
 */
package com.priritro.android.models

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class EuroPricing(
        val total: Double = 0.0,
        val sub_total: Double = 0.0,
        val fees: Double = 0.0,
        val discount: Double = 0.0,
        val booking_price: Double = 0.0
) : Parcelable {
    /**
     * Writes the five doubles in declaration order. createFromParcel reads them back by position
     * in that same order, so adding or moving a field means editing both methods.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(total)
        parcel.writeDouble(sub_total)
        parcel.writeDouble(fees)
        parcel.writeDouble(discount)
        parcel.writeDouble(booking_price)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * No flags are needed here because every field is a non-null primitive double.
     */
    companion object CREATOR : Parcelable.Creator<EuroPricing> {
        override fun createFromParcel(parcel: Parcel): EuroPricing {
            return EuroPricing(
                    parcel.readDouble(),
                    parcel.readDouble(),
                    parcel.readDouble(),
                    parcel.readDouble(),
                    parcel.readDouble()
            )
        }

        override fun newArray(size: Int): Array<EuroPricing?> {
            return arrayOfNulls(size)
        }
    }
}
