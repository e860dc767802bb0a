/*
 * Parcels by hand: the id as a long, then the nullable first name, in that order both ways.
 */
package com.priritro.android.models

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** The host of a search result. */
@Keep
data class SearchUser(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("firstname") val firstname: String? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(firstname)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SearchUser> {
        /**
         * The reads mirror writeToParcel, readLong before readString, or the fields would shift.
         */
        override fun createFromParcel(parcel: Parcel) = SearchUser(parcel.readLong(), parcel.readString())

        override fun newArray(size: Int): Array<SearchUser?> = arrayOfNulls(size)
    }
}
