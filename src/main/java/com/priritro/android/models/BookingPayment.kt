/*
 * Holds the money breakdown of one booking: currencies, a conversion rate, prices, seats, fees,
 * discount, total paid, payin status and metadata. Gson reads it from snake_case keys, and it is
 * Parcelable so it can be passed between Android components. writeToParcel and createFromParcel
 * must keep the same field order, because Parcel data carries no field names. Metadata is preceded
 * by a 1/0 flag so that a null value can be restored as null.
 */
package com.priritro.android.models

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.priritro.android.payment.PaymentMetadata

@Keep
class BookingPayment(
    @SerializedName("payer_currency")
    val payerCurrency: Currency? = null,
    @SerializedName("payee_currency")
    val payee_currency: Currency? = null,
    @SerializedName("payee_to_payer_conversion_rate")
    @Expose val payeeToPayerConversionRate: Float = 0f,
    @SerializedName("event_price")
    @Expose val eventPrice: Int = 0,
    @SerializedName("booking_price")
    @Expose val bookingPrice: Int = 0,
    @SerializedName("seats")
    @Expose val seats: Int = 0,
    @SerializedName("sub_total")
    @Expose val subTotal: Int = 0,
    @SerializedName("fees")
    @Expose val fees: Int = 0,
    @SerializedName("discount")
    @Expose val discount: Int = 0,
    @SerializedName("total_paid")
    @Expose val totalPaid: Int = 0,
    @SerializedName("payin_status")
    @Expose val payinStatus: String? = null,
    @SerializedName("metadata")
    @Expose val metadata: PaymentMetadata? = null
) : Parcelable {

    /**
     * Writes the fields in constructor order. The two currencies go through writeParcelable, which
     * records their class, so readParcelable can rebuild them or return null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(payerCurrency, flags)
        parcel.writeParcelable(payee_currency, flags)
        parcel.writeFloat(payeeToPayerConversionRate)
        parcel.writeInt(eventPrice)
        parcel.writeInt(bookingPrice)
        parcel.writeInt(seats)
        parcel.writeInt(subTotal)
        parcel.writeInt(fees)
        parcel.writeInt(discount)
        parcel.writeInt(totalPaid)
        parcel.writeString(payinStatus)
        // When metadata is present, this writes flag 1 followed by the metadata's own fields. When
        // it is null, only flag 0 is written. createFromParcel reads the flag first to decide
        // whether to call PaymentMetadata.createFromParcel.
        metadata?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BookingPayment> {
        override fun createFromParcel(parcel: Parcel): BookingPayment {
            // The positional arguments follow the write order exactly. If one side is reordered,
            // every later read shifts, for example a seats value would be read as subTotal.
            return BookingPayment(
                parcel.readParcelable(BookingPayment::class.java.classLoader),
                parcel.readParcelable(BookingPayment::class.java.classLoader),
                parcel.readFloat(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() != 0) PaymentMetadata.createFromParcel(parcel) else null
            )
        }

        /**
         * Lets the framework allocate arrays of this type; every slot starts as null.
         */
        override fun newArray(size: Int): Array<BookingPayment?> {
            return arrayOfNulls(size)
        }
    }
}
