package com.priritro.android.geofencing

/** The geofence notifications' log tag. */
object CalendarModel {
    fun tag() = "GeofencingService"
}
