/*
 * Carries a date string and three seat counts, filled from JSON through the Gson field names and
 * passed between Android components as a Parcelable. The parcel constructor must read values in
 * the same order writeToParcel writes them: the date, then the available, booked and required
 * seats.
 */
package com.priritro.android.event

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.priritro.android.data.ApiUtils
import org.joda.time.LocalDate

data class NextAvailableDate(
        @SerializedName("date") val date: String,
        @SerializedName("available_seats") val availableSeats: Int,
        @SerializedName("booked_seats") val bookedSeats: Int,
        @SerializedName("required_seats") val requiredSeats: Int
) : Parcelable {

    /**
     * Naming the companion CREATOR exposes it as the static field Android looks up to rebuild
     * instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<NextAvailableDate> {
        override fun createFromParcel(parcel: Parcel): NextAvailableDate {
            return NextAvailableDate(parcel)
        }

        override fun newArray(size: Int): Array<NextAvailableDate?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Each call parses the stored string again through ApiUtils.
     */
    fun getLocalDate(): LocalDate = ApiUtils.parseLocalDate(date)

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        parcel.writeInt(availableSeats)
        parcel.writeInt(bookedSeats)
        parcel.writeInt(requiredSeats)
    }

    override fun describeContents(): Int {
        return 0
    }
}
