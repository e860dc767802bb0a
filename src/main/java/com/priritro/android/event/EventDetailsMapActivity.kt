/*
 * Shows a map for a single event passed in the launching intent. onCreate reads the event and asks
 * the map fragment for its map asynchronously. onMapReady stores the map, turns off the map
 * toolbar and calls drawPlaceCircle. That method waits for the next global layout of the map view.
 * Then, if the event has a place, it draws a circle there and moves the camera to it, using radius
 * and zoom from the app's init data, or 500 and 14 when those are missing.
 */
package com.priritro.android.event

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.priritro.android.R
import com.priritro.android.PriritroApplication
import com.priritro.android.activities.BaseActivity

class EventDetailsMapActivity : BaseActivity(), OnMapReadyCallback {

    override fun getScreenName(): String = "EventMap"

    /**
     * Both fields stay null until onCreate finds the fragment and onMapReady delivers the map,
     * which is why the drawing code uses safe calls.
     */
    private var mapFragment: SupportMapFragment? = null
    private var googleMap: GoogleMap? = null
    /**
     * Assigned in onCreate from the intent extra. Reading it before then throws.
     */
    private lateinit var mEvent: EventLight

    private fun drawPlaceCircle() {
        // Customize the Map on the EventLight Place field
        val mapView: View = mapFragment?.view ?: return

        // The layout listener waits until the map view has been measured before the circle is
        // drawn and the camera is moved.
        if (mapView.viewTreeObserver.isAlive) {
            // ViewTree has to be alive to addOnGlobalLayoutListener
            mapView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                // The listener removes itself on its first call, so each drawPlaceCircle call
                // draws at most one circle.
                @SuppressLint("NewApi")
                override fun onGlobalLayout() {
                    // we now have the dimension of the view
                    mapView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    // Draw the circle on top if there's a place object
                    mEvent.place?.let {
                        val latLng = LatLng(it.coordinates.latitude, it.coordinates.longitude)
                        // CircleOptions takes the radius in meters. The radius falls back to 500
                        // and the zoom to 14 when the init data or its map section is absent.
                        val circleRadius = PriritroApplication.getInstanceOrThrow().getInit()?.map?.radius ?: 500
                        val initMapZoom = PriritroApplication.getInstanceOrThrow().getInit()?.map?.zoomLevel ?: 14

                        googleMap?.addCircle(CircleOptions()
                            .center(latLng)
                            .radius(circleRadius.toDouble())
                            .fillColor(ContextCompat.getColor(this@EventDetailsMapActivity, R.color.event_details_map_circle))
                            .strokeColor(Color.WHITE))
                        googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, initMapZoom.toFloat()))
                    }
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_details_map)

        mEvent = intent.getParcelableExtra(EventDetailsActivity.EXTRA_EVENT)

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        toolbar.setTitle(R.string.map)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Update status bar color for Android 5.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        }

        // Request the map from the map fragment
        mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // The map is not returned here. It arrives later through onMapReady.
        mapFragment?.getMapAsync(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        with (googleMap?.uiSettings) {
            this?.isMapToolbarEnabled = false
        }
        // Drawing starts only here because googleMap is set only once the map is ready.
        drawPlaceCircle()
    }

    override fun closeScreen() {
        finish()
    }

    companion object {
        /**
         * Stores the event under the same extra key that onCreate reads back.
         */
        fun createIntent(context: Context, event: EventLight): Intent {
            return Intent(context, EventDetailsMapActivity::class.java).apply {
                putExtra(EventDetailsActivity.EXTRA_EVENT, event)
            }
        }
    }
}
