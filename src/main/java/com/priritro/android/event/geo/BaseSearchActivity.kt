/*
 * Gives search screens the user's last known GPS position once the fine location permission is
 * held. checkLocationPermission either gets the location service and reads the cached fix at once,
 * or asks for the permission with request code 12. Nothing here reacts to the permission answer,
 * so whoever handles it must call initClients and then buildGoogleApiClient. lastLocation stays
 * null when no fix is cached or the permission is missing.
 */
package com.priritro.android.event.geo

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.priritro.android.activities.BaseActivity

/**
 * A search box screen that knows where the user is, once the location permission is given
 * (request code 12).
 */
abstract class BaseSearchActivity : BaseActivity() {
    private var locationManager: LocationManager? = null
    protected var lastLocation: Location? = null

    /** Where location permission is refused, the screen works without a position. */
    protected fun initLocationViews() {
        lastLocation = null
    }

    /**
     * initClients must run before buildGoogleApiClient; otherwise locationManager is still null
     * and the safe call leaves lastLocation null.
     */
    protected fun checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            initClients()
            buildGoogleApiClient()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 12)
        }
    }

    protected fun initClients() {
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    /** The user's last known position, from the location service. */
    @Suppress("MissingPermission")
    protected fun buildGoogleApiClient() {
        // Only the GPS provider's cached fix is read and no updates are requested, so this is null
        // when GPS has no fix yet.
        lastLocation = locationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
    }

    companion object {
        /**
         * The intent always targets one fixed screen class, whichever subclass calls it.
         */
        @JvmStatic
        fun createIntent(context: Context): Intent = Intent(context, GoogleLocationSearchActivity::class.java)
    }
}
