/*
 * Holds one booking as Gson-mapped fields, with dates kept as strings, and makes it Parcelable.
 * writeToParcel and BookingEventCreator.createFromParcel are a pair that must handle the same
 * fields in the same order with the same encodings: booleans as 1/0 ints, the optional payment
 * behind a presence flag, and the required event written inline through its own writeToParcel.
 * createFromBookingLight builds an instance from a BookingLight plus a separately supplied event,
 * then fills dateFormatted from the raw date.
 */
package com.priritro.android.booking

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.priritro.android.event.EventLight
import com.priritro.android.models.BookingPayment
import com.priritro.android.models.Place
import com.priritro.android.user.UserLight

/**
 * Model class for a booking
 * Dates are usually handled as strings
 *
 * Can be built from a BookingLight
 */
data class BookingEvent(
    @Expose
    @SerializedName("id")
    override val id: Long = 0,
    @Expose
    @SerializedName("date")
    override val date: String? = null,
    @Expose
    @SerializedName("status")
    override val status: String? = null,
    @Expose
    @SerializedName("seats")
    override val seats: Int = 0,
    @Expose
    @SerializedName("event_id")
    override val eventId: Long = 0,
    @Expose
    @SerializedName("place_id")
    override val placeId: Long = 0,
    @Expose
    @SerializedName("conversation_id")
    override val conversationId: Long = 0,
    @Expose
    @SerializedName("created_at")
    override val createdAt: String? = null,
    @Expose
    @SerializedName("updated_at")
    override val updatedAt: String? = null,
    @Expose
    @SerializedName("user")
    override val user: UserLight?,
    @Expose
    @SerializedName("host_already_left_review")
    override var hostAlreadyLeftReview: Boolean = false,
    @Expose
    @SerializedName("guest_already_left_review")
    override var guestAlreadyLeftReview: Boolean = false,

    @Expose
    @SerializedName("place")
    override val place: Place? = null,
    @Expose
    @SerializedName("begins_at")
    override val beginsAt: String? = null,
    @Expose
    @SerializedName("ends_at")
    override val endsAt: String? = null,
    @Expose
    @SerializedName("additional_info")
    override val additionalInfo: String? = null,
    @Expose
    @SerializedName("occasion")
    override val occasion: String? = null,
    @Expose
    @SerializedName("payment")
    override val payment: BookingPayment? = null,
    @Expose
    @SerializedName("event")
    val event: EventLight,
    @Expose
    @SerializedName("groupStatus")
    override val groupStatus: String? = null,
    @Expose
    @SerializedName("invite_token")
    val inviteToken: String? = null,
) : Parcelable, BookingBase() {

    // No file descriptors are written, so the content flags are zero.
    override fun describeContents() = 0

    // Field order here is the parcel format: each write has a matching read at the same position
    // in createFromParcel, so adding, removing or reordering a field needs the same change on both
    // sides or every later value is read misaligned.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(date)
        dest.writeString(status)
        dest.writeInt(seats)
        dest.writeLong(eventId)
        dest.writeLong(placeId)
        dest.writeLong(conversationId)
        dest.writeString(createdAt)
        dest.writeString(updatedAt)
        // user and place go through writeParcelable, which records the class so readParcelable can
        // rebuild them, null included.
        dest.writeParcelable(user, flags)
        // Booleans are stored as ints: true becomes 1 and false 0, and the reader treats any
        // non-zero value as true.
        dest.writeInt(if (hostAlreadyLeftReview) 1 else 0)
        dest.writeInt(if (guestAlreadyLeftReview) 1 else 0)
        dest.writeParcelable(place, flags)
        dest.writeString(beginsAt)
        dest.writeString(endsAt)
        dest.writeString(additionalInfo)
        dest.writeString(occasion)
        // Presence flag followed by the payment, if any
        if (payment != null) {
            dest.writeInt(1)
            payment.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        // event is non-nullable, so it is written inline with no presence flag, and the reader
        // calls EventLight.CREATOR directly at the matching position.
        event.writeToParcel(dest, 0)
        dest.writeString(groupStatus)
        dest.writeString(inviteToken)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<BookingEvent> = BookingEventCreator()

        @JvmStatic
        fun createFromBookingLight(bookingLight: BookingLight, event: EventLight) : BookingEvent {
            // Arguments are positional and follow the constructor order; inviteToken is not
            // passed, so it keeps its null default.
            val bookingEvent = BookingEvent(
                bookingLight.id,
                bookingLight.date,
                bookingLight.status,
                bookingLight.seats,
                bookingLight.eventId,
                bookingLight.placeId,
                bookingLight.conversationId,
                bookingLight.createdAt,
                bookingLight.updatedAt,
                bookingLight.user,
                bookingLight.hostAlreadyLeftReview,
                bookingLight.guestAlreadyLeftReview,

                bookingLight.place,
                bookingLight.beginsAt,
                bookingLight.endsAt,
                bookingLight.additionalInfo,
                bookingLight.occasion,
                bookingLight.payment,
                event,
                bookingLight.groupStatus
            )
            // dateFormatted is set after construction from date as-is, with no reformatting here.
            bookingEvent.dateFormatted = bookingEvent.date
            return bookingEvent
        }
    }

    class BookingEventCreator : Parcelable.Creator<BookingEvent> {

        override fun newArray(size: Int) = arrayOfNulls<BookingEvent?>(size)

        /**
         * A null parcel fails at the first read through source!! with a NullPointerException.
         */
        override fun createFromParcel(source: Parcel?): BookingEvent {
            // Reads mirror writeToParcel one for one; the payment is read only when its preceding
            // int flag is non-zero, otherwise it is null.
            return BookingEvent(
                    source!!.readLong(),
                    source.readString(),
                    source.readString(),
                    source.readInt(),
                    source.readLong(),
                    source.readLong(),
                    source.readLong(),
                    source.readString(),
                    source.readString(),
                    source.readParcelable(BookingEvent::class.java.classLoader),
                    source.readInt() != 0,
                    source.readInt() != 0,

                    source.readParcelable(BookingEvent::class.java.classLoader),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    if (source.readInt() != 0) BookingPayment.CREATOR.createFromParcel(source) else null,
                    EventLight.CREATOR.createFromParcel(source),
                    source.readString(),
                    source.readString()
            )
        }
    }
}
