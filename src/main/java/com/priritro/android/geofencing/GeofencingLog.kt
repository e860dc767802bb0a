/*
 * Gives the log tag used for geofence notifications.
 */
package com.priritro.android.geofencing

/** The geofence notifications' log tag. */
object GeofencingLog {
    fun tag() = "GeofencingService"
}
