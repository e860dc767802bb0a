/*
 * A booking record that Gson fills from JSON keys given by the SerializedName annotations, and
 * that Android can flatten into a Parcel to pass between components. createFromOldBooking copies
 * every field of a BookingEvent into a new instance. writeToParcel and CREATOR.createFromParcel
 * must handle the same fields in the same order with the same encoding. A new field must be added
 * at the same position in both, or every later read takes the wrong bytes.
 */
package com.priritro.android.booking

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.priritro.android.models.BookingPayment
import com.priritro.android.models.Place
import com.priritro.android.user.UserLight
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * user has no default value, so Kotlin callers must pass it explicitly, even when it is null. The
 * two review flags are var so they can change after construction.
 */
data class BookingLight(@SerializedName("id") @Expose override val id: Long = 0,
                        @SerializedName("date") @Expose override val date: String? = null,
                        @SerializedName("status") @Expose override val status: String? = null,
                        @SerializedName("seats") @Expose override val seats: Int = 0,
                        @SerializedName("event_id") @Expose override val eventId: Long = 0,
                        @SerializedName("place_id") @Expose override val placeId: Long = 0,
                        @SerializedName("conversation_id") @Expose override val conversationId: Long = 0,
                        @SerializedName("created_at") @Expose override val createdAt: String? = null,
                        @SerializedName("updated_at") @Expose override val updatedAt: String? = null,
                        @SerializedName("user") @Expose override val user: UserLight?,
                        @SerializedName("host_already_left_review") @Expose override var hostAlreadyLeftReview: Boolean = false,
                        @SerializedName("guest_already_left_review") @Expose override var guestAlreadyLeftReview: Boolean = false,
                        @SerializedName("place") @Expose override val place: Place? = null,
                        @SerializedName("begins_at") @Expose override val beginsAt: String? = null,
                        @SerializedName("ends_at") @Expose override val endsAt: String? = null,
                        @SerializedName("additional_info") @Expose override val additionalInfo: String? = null,
                        @SerializedName("occasion") @Expose override val occasion: String? = null,
                        @SerializedName("payment") @Expose override val payment: BookingPayment? = null,
                        @SerializedName("groupStatus") @Expose override val groupStatus: String? = null) : BookingBase(), Parcelable {

    // Zero means the flattened data holds no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    companion object {

        /**
         * JvmStatic lets Java callers invoke this as a static method on BookingLight. The
         * arguments are positional, so their order must follow the constructor's parameter order
         * exactly.
         */
        @JvmStatic
        fun createFromOldBooking(bookingEvent: BookingEvent): BookingLight {
            val booking = BookingLight(bookingEvent.id,
                    bookingEvent.date,
                    bookingEvent.status,
                    bookingEvent.seats,
                    bookingEvent.eventId,
                    bookingEvent.placeId,
                    bookingEvent.conversationId,
                    bookingEvent.createdAt,
                    bookingEvent.updatedAt,
                    bookingEvent.user,
                    bookingEvent.hostAlreadyLeftReview,
                    bookingEvent.guestAlreadyLeftReview,
                    bookingEvent.place,
                    bookingEvent.beginsAt,
                    bookingEvent.endsAt,
                    bookingEvent.additionalInfo,
                    bookingEvent.occasion,
                    bookingEvent.payment,
                    bookingEvent.groupStatus)
            // The constructor does not set the inherited dateFormatted, so it is filled here with
            // the raw date string, unchanged.
            booking.dateFormatted = booking.date
            return booking
        }

        /**
         * JvmField exposes CREATOR as a plain static field, which is where the Android Parcel
         * machinery looks for a Parcelable's creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BookingLight> = object : Parcelable.Creator<BookingLight> {
            override fun createFromParcel(source: Parcel): BookingLight {

                val id = source.readLong()
                val date = source.readString()
                val status = source.readString()
                val seats = source.readInt()
                val eventId = source.readLong()
                val placeId = source.readLong()
                val conversationId = source.readLong()
                val createdAt = source.readString()
                val updatedAt = source.readString()
                // Nested parcelables are loaded with BookingLight's class loader. A null user
                // written by writeParcelable comes back as null.
                val user = source.readParcelable<UserLight>(BookingLight::class.java.classLoader)
                // Booleans travel as ints written in writeToParcel, and any nonzero value reads as
                // true.
                val hostAlreadyLeftReview = source.readInt() != 0
                val guestAlreadyLeftReview = source.readInt() != 0
                val place = source.readParcelable<Place>(BookingLight::class.java.classLoader)
                val beginsAt = source.readString()
                val endsAt = source.readString()
                val additionalInfo = source.readString()
                val occasion = source.readString()
                // A marker int comes before payment. A 0 marker means payment was null and no
                // payment bytes follow, so the next value read is groupStatus. A 1 marker means
                // BookingPayment's own fields follow.
                var payment: BookingPayment? = null
                if (source.readInt() != 0)
                    // The payment bytes were written without a class name, so they are read
                    // straight through BookingPayment.CREATOR rather than readParcelable.
                    payment = BookingPayment.CREATOR.createFromParcel(source)
                val groupStatus = source.readString()


                return BookingLight(id, date, status, seats, eventId, placeId, conversationId, createdAt, updatedAt,
                        user, hostAlreadyLeftReview, guestAlreadyLeftReview, place, beginsAt, endsAt, additionalInfo,
                        occasion, payment, groupStatus)
            }

            // Used by Parcel when it reads arrays of bookings. Slots start null and are filled by
            // createFromParcel.
            override fun newArray(size: Int): Array<BookingLight?> {
                return arrayOfNulls(size)
            }
        }
    }

    // The write order here is the contract that createFromParcel reads back, field by field.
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
        // writeParcelable writes the class name followed by the object, or a null marker when user
        // is null.
        dest.writeParcelable(user, flags)
        dest.writeInt(if (hostAlreadyLeftReview) 1 else 0)
        dest.writeInt(if (guestAlreadyLeftReview) 1 else 0)
        dest.writeParcelable(place, flags)
        dest.writeString(beginsAt)
        dest.writeString(endsAt)
        dest.writeString(additionalInfo)
        dest.writeString(occasion)
        // payment is a val property, so the null check smart-casts it and allows the direct call
        // below. The 1 or 0 marker written here tells the reader whether payment bytes follow.
        if (payment != null) {
            dest.writeInt(1)
            payment.writeToParcel(dest, 0)
        } else
            dest.writeInt(0)
        dest.writeString(groupStatus)
    }

}
