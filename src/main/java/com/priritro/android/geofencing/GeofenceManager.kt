/*
 * Registers an enter geofence for each destination in the Init's geofencing settings and routes
 * the events to GeofencingService through a pending intent. When fine location is not granted,
 * start asks for it and stops. The activity must pass its permission result to
 * onRequestPermissionsResult, which calls start again once the permission is granted.
 * findDestination looks up a destination by its request id in the same list.
 */
package com.priritro.android.geofencing

import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.priritro.android.PriritroApplication
import com.priritro.android.errors.ErrorLogger

/**
 * Watches the Init's destinations as geofences (once the location permission is given); entering
 * one starts GeofencingService.
 */
class GeofenceManager(private val activity: Activity) {

    @Suppress("MissingPermission")
    fun start() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_CODE)
            return
        }
        val geofences = destinations().map {
            Geofence.Builder().setRequestId(it.id).setCircularRegion(it.lat, it.lng, it.radius.toFloat())
                    .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build()
        }
        // With no destinations there is nothing to register, so no request is built.
        if (geofences.isEmpty()) return
        // INITIAL_TRIGGER_ENTER also fires at once for a destination the device is already inside.
        val request = GeofencingRequest.Builder().setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER).addGeofences(geofences).build()
        // FLAG_UPDATE_CURRENT reuses one pending intent for every start, so repeated calls all
        // target the same service intent.
        val intent = PendingIntent.getService(activity, 0, Intent(activity, GeofencingService::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
        LocationServices.getGeofencingClient(activity).addGeofences(request, intent)
                .addOnFailureListener { ErrorLogger.log(it.message, it) }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_CODE && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) start()
    }

    companion object {
        /**
         * Tells this manager's permission answer apart from the activity's other requests.
         */
        private const val REQUEST_CODE = 13

        private fun destinations() = PriritroApplication.instance.getInit()?.geofencing?.destinations.orEmpty()

        @JvmStatic
        fun findDestination(id: String): GeofencingDestination? = destinations().firstOrNull { it.id == id }
    }
}
