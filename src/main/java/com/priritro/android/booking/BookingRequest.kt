/*
 * Holds the state of a booking being built (event, guest count, chosen date, payment choice, diet
 * profiles, ids) and flattens it into a Parcel so it can be passed between Android components. The
 * accessor methods read the event's times, prices and seat limits, preferring an EventOverrides
 * value when one is attached. setMeanOfPayment derives the payment type and the save flag from the
 * runtime class of the chosen payment. writeToParcel and BookingRequestCreator.createFromParcel
 * must stay in step: the creator reads every field back in the same order and format, using int
 * flags before the optional enum, override and request id.
 */
package com.priritro.android.booking

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.priritro.android.event.EventLight
import com.priritro.android.event.EventOverrides
import com.priritro.android.event.search.filters.date.DateFilter
import com.priritro.android.payment.GooglePayPayment
import com.priritro.android.payment.MeanOfPayment
import com.priritro.android.payment.PaymentType
import com.priritro.android.payment.alipay.AlipayPayment

@Keep
open class BookingRequest(
        open val event: EventLight,
        var nbGuests: Int = 2,
        var dateSelected: DateFilter? = null,
        var promoCode: String? = null,
        var message: String? = null,
        var phone: String? = null,
        @SerializedName("payment_method_id") var paymentMethodId: String? = null,
        var paymentType: PaymentType? = null,
        var savePaymentMethod: Boolean = false,
        var totalPrice: Long = 0,
        var conversationId: Long = 0,
        var dietProfiles: MutableList<DietProfile> = ArrayList(),
        var bookedSeats: Int = 0,
        var bookingId: Long = 0,
        var override: EventOverrides? = null,
        var request_id: Long? = null,
        var inviteToken: String? = null) : Parcelable {

    /**
     * Each of these accessors returns the override's value when an override is attached, and
     * otherwise the event's own value.
     */
    fun beginsAt(): String? = override?.beginsAt ?: event.beginsAt

    fun endsAt(): String? = override?.endsAt ?: event.endsAt

    fun eventPrice(): Int = override?.eventPrice ?: event.eventPrice

    fun maxSeats(): Int = override?.maxSeats ?: event.maxSeats

    fun minSeats(): Int = override?.minSeats ?: event.minSeats

    fun price(): Int = override?.price ?: event.price

    /**
     * Alipay and Google Pay are never flagged for saving; any other MeanOfPayment subtype is
     * treated as a credit card and flagged to be saved.
     */
    fun setMeanOfPayment(meanOfPayment: MeanOfPayment) {
        this.paymentMethodId = meanOfPayment.id
        if (meanOfPayment is AlipayPayment) {
            this.paymentType = PaymentType.ALIPAY
            this.savePaymentMethod = false
        }
        else if (meanOfPayment is GooglePayPayment) {
            this.paymentType = PaymentType.GOOGLE_PAY
            this.savePaymentMethod = false
        }
        else {
            this.paymentType = PaymentType.CREDIT_CARD
            this.savePaymentMethod = true
        }
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The event is written unconditionally and read first by the creator, so it must never be
        // null here.
        event.writeToParcel(parcel, 0)
        parcel.writeInt(nbGuests)
        parcel.writeParcelable(dateSelected, flags)
        parcel.writeString(promoCode)
        parcel.writeString(message)
        parcel.writeString(phone)
        parcel.writeString(paymentMethodId)
        // A flag of 1 is followed by the enum constant's name, which the creator turns back with
        // valueOf, so the name written must match a constant on the reading side.
        if (paymentType != null) {
            parcel.writeInt(1)
            parcel.writeString(paymentType!!.name)
        }
        else {
            parcel.writeInt(0)
        }
        parcel.writeInt(if (savePaymentMethod) 1 else 0)
        parcel.writeLong(totalPrice)
        parcel.writeLong(conversationId)
        // The count goes first so the creator knows how many profiles to read, e.g. 2 followed by
        // two profile records.
        parcel.writeInt(dietProfiles.size)
        for (profile in dietProfiles) {
            profile.writeToParcel(parcel, 0)
        }
        parcel.writeInt(bookedSeats)
        parcel.writeLong(bookingId)
        // Same flag scheme as paymentType: 0 means absent and nothing else is written for this
        // field.
        if (override != null) {
            parcel.writeInt(1)
            override!!.writeToParcel(parcel, 0)
        }
        else {
            parcel.writeInt(0)
        }
        // The Long is only written after a 1 flag, so a null request_id takes up just one int.
        if (request_id != null) {
            parcel.writeInt(1)
            parcel.writeLong(request_id!!)
        }
        else {
            parcel.writeInt(0)
        }
        parcel.writeString(inviteToken)
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; adding, removing or
     * reordering a field on either side shifts every later read.
     */
    class BookingRequestCreator : Parcelable.Creator<BookingRequest> {
        override fun createFromParcel(parcel: Parcel): BookingRequest {
            val eventLight = EventLight.CREATOR.createFromParcel(parcel)
            val nbGuests = parcel.readInt()
            // The class loader of BookingRequest is used to find the concrete DateFilter class
            // named in the parcel.
            val dateSelected = parcel.readParcelable<DateFilter>(BookingRequest::class.java.classLoader)
            val promoCode = parcel.readString()
            val message = parcel.readString()
            val phone = parcel.readString()
            val paymentMethodId = parcel.readString()
            // readString is only called after a 1 flag, when writeToParcel has written a name.
            val paymentType = if (parcel.readInt() != 0) PaymentType.valueOf(parcel.readString())
            else null
            val savePaymentMethod = parcel.readInt() != 0
            val totalPrice = parcel.readLong()
            val conversationId = parcel.readLong()
            val dietProfilesSize = parcel.readInt()
            // The list is given the stored count as its initial capacity before it is filled.
            val dietProfiles = ArrayList<DietProfile>(dietProfilesSize)
            for (i in 0 until dietProfilesSize) {
                dietProfiles.add(DietProfile.CREATOR.createFromParcel(parcel))
            }
            val bookedSeats = parcel.readInt()
            val bookingId = parcel.readLong()
            val override = if (parcel.readInt() != 0) EventOverrides.CREATOR.createFromParcel(parcel) else null
            val requestId = if (parcel.readInt() != 0) parcel.readLong() else null
            val inviteToken = parcel.readString()
            // The arguments go in the constructor's positional order; the local requestId fills
            // the request_id parameter.
            return BookingRequest(eventLight, nbGuests, dateSelected, promoCode, message, phone, paymentMethodId, paymentType, savePaymentMethod, totalPrice, conversationId, dietProfiles, bookedSeats, bookingId, override, requestId, inviteToken)
        }

        override fun newArray(size: Int): Array<BookingRequest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BookingRequest> = BookingRequestCreator()
    }
}
