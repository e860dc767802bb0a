/*
 * Describes per-date changes to an event, as parsed by Gson, and carries them between components
 * as a Parcelable. parsedDate turns the date string into a LocalDate. The two price getters format
 * a price in a given currency. hasOverrides tells whether any value that actually overrides the
 * event is set.
 */
package com.priritro.android.event

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.priritro.android.data.ApiUtils
import com.priritro.android.helpers.ActivityHelper
import com.priritro.android.models.Currency
import org.joda.time.LocalDate

@Keep
class EventOverrides(
    @SerializedName("date") val date: String? = null,
    @SerializedName("event_id") val eventId: Long? = null,
    @SerializedName("price") val price: Int? = null,
    @SerializedName("min_seats") val minSeats: Int? = null,
    @SerializedName("max_seats") val maxSeats: Int? = null,
    @SerializedName("begins_at") val beginsAt: String? = null,
    @SerializedName("ends_at") val endsAt: String? = null,
    @SerializedName("event_price") val eventPrice: Int? = null,
    @SerializedName("instant_booking") val instantBooking: Boolean? = null,
    @SerializedName("privatized_by") val privatizedBy: Long? = null
) : Parcelable {
    /**
     * Parses the date again on every access, because nothing is cached.
     */
    val parsedDate: LocalDate get() = ApiUtils.parseLocalDate(date)

    /**
     * Returns null when either the currency or eventPrice is missing. For example, a null currency
     * gives null even when eventPrice is 2500.
     */
    fun getFormattedEventPrice(currency: Currency?): String? {
        if (currency != null && eventPrice != null) {
            return ActivityHelper.formatPrice(eventPrice, currency)
        }
        return null
    }

    /**
     * Follows the same null rule as getFormattedEventPrice, applied to price.
     */
    fun getFormattedPrice(currency: Currency?): String? {
        if (currency != null && price != null) {
            return ActivityHelper.formatPrice(price, currency)
        }
        return null
    }

    /**
     * The ids, date and privatizedBy are ignored here. instantBooking counts only when it is true,
     * so an object whose only set value is instantBooking = false returns false.
     */
    fun hasOverrides(): Boolean {
        return  price != null
                || minSeats != null
                || maxSeats != null
                || beginsAt != null
                || endsAt != null
                || eventPrice != null
                || instantBooking == true
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each nullable number and the Boolean is written as a presence flag int, followed by the
     * value only when the flag is 1. Strings rely on writeString handling null. createFromParcel
     * must mirror this exact order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(date)
        if (eventId != null) {
            dest.writeInt(1)
            dest.writeLong(eventId)
        } else {
            dest.writeInt(0)
        }
        if (price != null) {
            dest.writeInt(1)
            dest.writeInt(price)
        } else {
            dest.writeInt(0)
        }
        if (minSeats != null) {
            dest.writeInt(1)
            dest.writeInt(minSeats)
        } else {
            dest.writeInt(0)
        }
        if (maxSeats != null) {
            dest.writeInt(1)
            dest.writeInt(maxSeats)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(beginsAt)
        dest.writeString(endsAt)
        if (eventPrice != null) {
            dest.writeInt(1)
            dest.writeInt(eventPrice)
        } else {
            dest.writeInt(0)
        }
        if (instantBooking != null) {
            dest.writeInt(1)
            // The Boolean is stored as a second int, 1 for true and 0 for false, after its
            // presence flag.
            dest.writeInt(if (instantBooking) 1 else 0)
        } else {
            dest.writeInt(0)
        }
        if (privatizedBy != null) {
            dest.writeInt(1)
            dest.writeLong(privatizedBy)
        } else {
            dest.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EventOverrides> {
            // Each conditional reads the flag first, so a value is read only when writeToParcel
            // wrote one.
            override fun createFromParcel(parcel: Parcel)
                = EventOverrides(
                date = parcel.readString(),
                eventId = if (parcel.readInt() != 0) parcel.readLong() else null,
                price = if (parcel.readInt() != 0) parcel.readInt() else null,
                minSeats = if (parcel.readInt() != 0) parcel.readInt() else null,
                maxSeats = if (parcel.readInt() != 0) parcel.readInt() else null,
                beginsAt = parcel.readString(),
                endsAt = parcel.readString(),
                eventPrice = if (parcel.readInt() != 0) parcel.readInt() else null,
                instantBooking = if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                privatizedBy = if (parcel.readInt() != 0) parcel.readLong() else null
            )
            override fun newArray(size: Int) = arrayOfNulls<EventOverrides?>(size)
        }
    }
}
