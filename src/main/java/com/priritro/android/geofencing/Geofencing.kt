/*
 * Holds the geofencing settings: the number of days to mute repeat notifications and the
 * destinations to watch. It parcels them as an int followed by a typed list of
 * GeofencingDestination.
 */
package com.priritro.android.geofencing

import android.os.Parcel
import android.os.Parcelable

data class Geofencing(
    val mute_days: Int,
    val destinations: List<GeofencingDestination>
) : Parcelable {
    constructor(source: Parcel) : this(
        source.readInt(),
        ArrayList<GeofencingDestination>().apply {
            source.readTypedList(this, GeofencingDestination.CREATOR)
        }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(mute_days)
        dest.writeTypedList(destinations)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Geofencing> {
            override fun createFromParcel(source: Parcel): Geofencing {
                return Geofencing(source)
            }

            override fun newArray(size: Int): Array<Geofencing?> {
                return arrayOfNulls(size)
            }
        }
    }
}
