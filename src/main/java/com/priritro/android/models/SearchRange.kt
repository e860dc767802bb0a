/*
 * Parcels by hand: the two nullable strings are written and read in the same order, from and then
 * to.
 */
package com.priritro.android.models

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** The dates of a search result's available range. */
@Keep
data class SearchRange(
    @SerializedName("from") val from: String? = null,
    @SerializedName("to") val to: String? = null
) : Parcelable {
    /**
     * Any new field must be written here and read in createFromParcel at the same position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(from)
        parcel.writeString(to)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SearchRange> {
        override fun createFromParcel(parcel: Parcel) = SearchRange(parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<SearchRange?> = arrayOfNulls(size)
    }
}
