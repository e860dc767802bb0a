/*
 * Describes one place to watch: an id, the notification title and text, a centre as latitude and
 * longitude, a radius, and a search string. The geofencing service opens that search string when
 * the notification is tapped. All seven fields are parcelled in one fixed order, which the reading
 * constructor must match exactly.
 */
package com.priritro.android.geofencing

import android.os.Parcel
import android.os.Parcelable

data class GeofencingDestination(
    val id: String,
    val title: String,
    val content: String,
    val lat: Double,
    val lng: Double,
    val radius: Int,
    val search: String
) : Parcelable {

    /**
     * Reads three strings, two doubles, an int and a string, the same sequence writeToParcel
     * writes. Each `as String` cast throws if the parcel yields a null string.
     */
    constructor(source: Parcel) : this(
        source.readString() as String,
        source.readString() as String,
        source.readString() as String,
        source.readDouble(),
        source.readDouble(),
        source.readInt(),
        source.readString() as String
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(content)
        dest.writeDouble(lat)
        dest.writeDouble(lng)
        dest.writeInt(radius)
        dest.writeString(search)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GeofencingDestination> {
            override fun createFromParcel(source: Parcel): GeofencingDestination {
                return GeofencingDestination(source)
            }

            override fun newArray(size: Int): Array<GeofencingDestination?> {
                return arrayOfNulls(size)
            }
        }
    }
}
