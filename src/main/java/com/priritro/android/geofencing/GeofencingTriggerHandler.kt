/*
 * Wraps a geofence error code, together with the Play services name for it, in an
 * IllegalStateException.
 */
package com.priritro.android.geofencing

import com.google.android.gms.location.GeofenceStatusCodes

/** A geofence event's error code as an error to log. */
object GeofencingTriggerHandler {
    fun toThrowable(errorCode: Int): Throwable =
        IllegalStateException("Geofence error $errorCode: ${GeofenceStatusCodes.getStatusCodeString(errorCode)}")
}
